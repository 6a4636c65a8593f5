/*
 * A Spring Boot web application with one endpoint that answers a name with a greeting, and another
 * that passes the name on through a declarative HTTP client and returns whatever comes back. The
 * client's name and base URL are read from the example.client and example.url properties. Its
 * client and logging setup comes from the two configuration classes named on the annotation.
 */
package io.github.syvitia.spring.example;

import io.github.syvitia.spring.feign.FeignDefaultAndProxiedClientConfig;
import io.github.syvitia.spring.feign.FeignLoggerConfig;
import io.github.syvitia.spring.reveal.Config;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.context.annotation.Import;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Serves /hello and relays /relay through a Feign client built from both libraries; by default the
 * client calls this application itself.
 */
@SpringBootApplication
@EnableFeignClients
@Import(Config.class)
@RestController
public class ExampleApplication {

    // The name is a placeholder on purpose: FeignReveal resolves such names.
    @FeignClient(name = "${example.client}", url = "${example.url}",
            configuration = {FeignDefaultAndProxiedClientConfig.class, FeignLoggerConfig.class})
    public interface HelloClient {
        // The path and query parameter name must match what the target serves: name=Ann is sent as
        // GET /hello?name=Ann.
        @GetMapping("/hello")
        String hello(@RequestParam("name") String name);
    }

    private final HelloClient helloClient;

    /**
     * Spring injects the proxy it builds for HelloClient.
     */
    public ExampleApplication(HelloClient helloClient) {
        this.helloClient = helloClient;
    }

    @GetMapping("/hello")
    public String hello(@RequestParam("name") String name) {
        // The parameter is required, so a request without name is rejected before this line runs.
        return "Hello " + name;
    }

    @GetMapping("/relay")
    public String relay(@RequestParam("name") String name) {
        // The remote response body comes back unchanged as a String, so with the default URL this
        // returns this application's own "Hello " greeting.
        return helloClient.hello(name);
    }

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }
}
