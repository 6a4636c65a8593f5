/*
 * Writes every request mapping known to the Spring MVC handler mappings, one line per handler
 * method. Each line holds the mapping's text form, a tab, and the handler method's text form.
 */
package io.github.syvitia.spring.reveal.impl;

import io.github.syvitia.spring.reveal.Reveal;

import jakarta.annotation.Resource;

import java.io.PrintStream;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

@SuppressWarnings("unused")
@Component
public class UriReveal extends Reveal {
    /**
     * Spring injects all RequestMappingHandlerMapping beans as this list, so mappings from each of
     * them are printed.
     */
    @Resource
    private List<RequestMappingHandlerMapping> handlerMappingList;

    @Override
    protected String getName() {
        return "uri.properties";
    }

    @Override
    public void print(PrintStream out) {
        for (RequestMappingHandlerMapping handlerMapping : handlerMappingList) {
            // The map pairs each mapping condition (paths, methods and similar) with the
            // controller method that serves it. Entries are printed in the map's iteration order.
            Map<RequestMappingInfo, HandlerMethod> handlerMethods = handlerMapping.getHandlerMethods();
            for (Map.Entry<RequestMappingInfo, HandlerMethod> entry : handlerMethods.entrySet()) {
                out.println(entry.getKey() + "\t" + entry.getValue());
            }
        }
    }
}
