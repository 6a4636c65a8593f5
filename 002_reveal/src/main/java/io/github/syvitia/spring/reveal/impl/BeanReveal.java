package io.github.syvitia.spring.reveal.impl;

import io.github.syvitia.spring.reveal.Reveal;

import jakarta.annotation.Resource;

import java.io.PrintStream;
import java.util.Arrays;

import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

@SuppressWarnings("unused")
@Component
public class BeanReveal extends Reveal {
    @Resource
    private ApplicationContext applicationContext;

    @Override
    protected String getName() {
        return "bean.properties";
    }

    @Override
    public void print(PrintStream out) {
        String[] names = applicationContext.getBeanDefinitionNames();
        // Sorted so beans appear in alphabetical order in the file.
        Arrays.sort(names);
        for (String name : names) {
            // getBean creates beans that were not instantiated yet, such as lazy or prototype
            // ones.
            try {
                out.println(name + "=" + applicationContext.getBean(name).getClass().getName());
            } catch (Exception e) {
                // A request- or session-scoped bean, or an abstract definition, can't be had at
                // startup. Its message is written as the value so the remaining beans are still
                // printed.
                out.println(name + "=" + e.getMessage());
            }
        }
    }
}
