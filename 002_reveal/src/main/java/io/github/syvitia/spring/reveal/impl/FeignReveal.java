/*
 * Writes one Feign client name per line, found by scanning bean definition names for the
 * ".FeignClientSpecification" marker. Names in the "${key}" placeholder form are resolved through
 * the Environment. Output follows the context's bean definition order, unsorted.
 */
package io.github.syvitia.spring.reveal.impl;

import io.github.syvitia.spring.reveal.Reveal;

import jakarta.annotation.Resource;

import java.io.PrintStream;

import org.springframework.context.ApplicationContext;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

@SuppressWarnings("unused")
@Component
public class FeignReveal extends Reveal {

    @Resource
    private ApplicationContext applicationContext;
    @Resource
    private Environment environment;
    private static final String FEIGN_CLIENT_SPEC = ".FeignClientSpecification";
    private static final String FEIGN_CLIENT_DEFAULT = "default.";
    private static final String FEIGN_CLIENT_SPEC_START_CHAR = "${";
    private static final String FEIGN_CLIENT_SPEC_END_CHAR = "}";

    @Override
    protected String getName() {
        return "feign.properties";
    }

    @Override
    public void print(PrintStream out) {
        String[] names = applicationContext.getBeanDefinitionNames();
        for (String name : names) {
            if (name.contains(FEIGN_CLIENT_SPEC)) {
                // Specification beans whose names start with "default." are skipped rather than
                // printed as a client.
                if (name.startsWith(FEIGN_CLIENT_DEFAULT)) {
                    continue;
                }
                // The client name is the text before the marker, e.g.
                // "orders.FeignClientSpecification" gives "orders".
                String feignName = name.substring(0, name.indexOf(FEIGN_CLIENT_SPEC));
                if (feignName.startsWith(FEIGN_CLIENT_SPEC_START_CHAR)) {
                    // This strips every "${" and "}", so "${svc.name}" becomes the key "svc.name".
                    // An unset key yields null, which println writes as "null".
                    String resolveFeignName = feignName.replace(FEIGN_CLIENT_SPEC_START_CHAR, "");
                    resolveFeignName = resolveFeignName.replace(FEIGN_CLIENT_SPEC_END_CHAR, "");
                    feignName = environment.getProperty(resolveFeignName);
                }
                out.println(feignName);
            }
        }
    }
}
