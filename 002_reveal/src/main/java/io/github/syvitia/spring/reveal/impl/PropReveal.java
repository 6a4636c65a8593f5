/*
 * Dumps every property name that any enumerable property source lists as sorted "name=value"
 * lines. Each value is looked up through the whole environment, so a line shows the resolved value
 * rather than the value in the source that listed it.
 */
package io.github.syvitia.spring.reveal.impl;

import io.github.syvitia.spring.reveal.Reveal;

import jakarta.annotation.Resource;

import java.io.PrintStream;
import java.util.Map;
import java.util.TreeMap;

import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.EnumerablePropertySource;
import org.springframework.core.env.MutablePropertySources;
import org.springframework.core.env.PropertySource;
import org.springframework.stereotype.Component;

@SuppressWarnings("unused")
@Component
public class PropReveal extends Reveal {

    @Resource
    private ConfigurableEnvironment configurableEnvironment;


    @Override
    protected String getName() {
        return "prop.properties";
    }

    @Override
    public void print(PrintStream out) {
        // The TreeMap sorts the keys and keeps one entry per name, so a name listed by several
        // sources is printed once.
        Map<String, String> map = new TreeMap<>();
        // Only enumerable property sources can list their property names;
        // other sources are skipped.
        MutablePropertySources propertySources = configurableEnvironment.getPropertySources();
        // Sources are visited in the environment's precedence order. Because each value comes from
        // the environment, the order does not change what is printed.
        for (PropertySource<?> propertySource : propertySources) {
            if (propertySource instanceof EnumerablePropertySource) {
                String[] propertyNames = ((EnumerablePropertySource<?>) propertySource).getPropertyNames();
                for (String propertyName : propertyNames) {
                    try {
                        // getProperty resolves placeholders, and an unresolvable one throws. Its
                        // message is then stored as the value, so the rest of the properties are
                        // still printed.
                        map.put(propertyName, configurableEnvironment.getProperty(propertyName));
                    } catch (Exception e) {
                        map.put(propertyName, e.getMessage());
                    }
                }
            }
        }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // A property whose resolved value is null prints as "name=null".
            out.println(entry.getKey() + "=" + entry.getValue());
        }
    }
}
