/*
 * Each test boots the whole application in-process and checks relay results, captured console
 * output and the files written under home/logs. A JDK HttpServer plays the upstream or the proxy
 * and records every request URI it gets. Tests call serve() before start() so that the recorded
 * port can go into the command-line arguments. Each field holds a single application and a single
 * server, which the after-each hook shuts down.
 */
package io.github.syvitia.spring.example;

import static org.assertj.core.api.Assertions.assertThat;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.context.annotation.RequestScope;

/**
 * Starts ExampleApplication as its main method does, on loopback, with user.home in a temporary
 * folder so the reveal files never reach the real ~/logs.
 */
@ExtendWith(OutputCaptureExtension.class)
class ExampleApplicationTest {

    /**
     * JUnit gives each test a fresh directory, and start() points user.home at it.
     */
    @TempDir
    Path home;

    /**
     * A copy-on-write list, because the server's handler threads add to it while the test thread
     * reads it.
     */
    private final List<URI> seen = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private ConfigurableApplicationContext app;

    @AfterEach
    void stop() {
        // Both checks are needed because a test can fail before starting the app, and most tests
        // never call serve().
        if (app != null) {
            app.close();
        }
        if (server != null) {
            server.stop(0);
        }
    }

    /** A server on 127.0.0.1, upstream or proxy alike, that records each request URI and answers its query. */
    private int serve() throws IOException {
        // Port 0 lets the OS pick a free port, and backlog 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen.add(exchange.getRequestURI());
            // Echoes the raw query, so name=Ann yields "Hi name=Ann" whether this server acts as
            // upstream or as proxy.
            byte[] body = ("Hi " + exchange.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8);
            // The declared length must equal the byte count written next.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server.getAddress().getPort();
    }

    private void start(int port, String... args) {
        // This is set before run so the reveal files land in the temporary folder. It is a
        // JVM-wide setting and is not restored afterwards.
        System.setProperty("user.home", home.toString());
        app = SpringApplication.run(ExampleApplication.class, Stream.concat(
                Stream.of("--server.address=127.0.0.1", "--server.port=" + port), Stream.of(args)).toArray(String[]::new));
    }

    private String relayAnn(int port, String... args) {
        start(port, args);
        // local.server.port holds the port actually bound, which start() needs when it was given
        // 0.
        String url = "http://127.0.0.1:" + app.getEnvironment().getProperty("local.server.port") + "/relay?name=Ann";
        return new RestTemplate().getForObject(url, String.class);
    }

    @Test
    void relaysWithProxyOff(CapturedOutput output) throws IOException {
        int upstream = serve();
        assertThat(relayAnn(0, "--example.url=http://127.0.0.1:" + upstream)).isEqualTo("Hi name=Ann");
        assertThat(seen).containsExactly(URI.create("/hello?name=Ann"));
        // With the proxy off, the logged host is empty and the port is 0.
        assertThat(output).contains("New feign client. proxyEnabled=false proxyHost= proxyPort=0");
    }

    @Test
    void relaysThroughProxy() throws IOException {
        int proxy = serve();
        // The .invalid host can't resolve, so the answer can only come from the proxy. The proxy
        // receives the absolute URI checked below.
        assertThat(relayAnn(0, "--feign.proxy.enabled=true", "--feign.proxy.host=127.0.0.1",
                "--feign.proxy.port=" + proxy, "--example.url=http://upstream.invalid")).isEqualTo("Hi name=Ann");
        assertThat(seen).containsExactly(URI.create("http://upstream.invalid/hello?name=Ann"));
    }

    @Test
    void logsCallInFull(CapturedOutput output) throws IOException {
        int port;
        // Binds a free port and releases it, so the application's own URL, and the logged line,
        // are known in advance.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // The default example.url: the application calls its own /hello.
        assertThat(relayAnn(port)).isEqualTo("Hello Ann");
        // "Hello Ann" is 5 + 1 + 3 = 9 bytes, which matches the logged content-length.
        assertThat(output).contains("[HelloClient#hello] ---> GET http://localhost:" + port + "/hello?name=Ann HTTP/1.1",
                "[HelloClient#hello] content-length: 9", "[HelloClient#hello] Hello Ann");
    }

    @Test
    void revealsAtStartup() throws IOException {
        // The stale file proves that the reveal output replaces an existing file instead of
        // appending to it.
        Path logs = Files.createDirectories(home.resolve("logs"));
        Files.writeString(logs.resolve("example.t.uri.properties"), "stale\n");
        // A request-scoped bean can't be had at startup, with no request going on.
        start(0, "--DEPLOY_ENV=t", "--broken=${no.such.key}", "--spring.main.sources=" + PerRequest.class.getName());

        // With DEPLOY_ENV=t every reveal file name carries t.
        List<String> beans = Files.readAllLines(logs.resolve("example.t.bean.properties"));
        assertThat(beans).contains("exampleApplication=" + ExampleApplication.class.getName());
        // One line per bean, keyed before the first '=', in sorted order and covering every bean
        // definition.
        assertThat(beans.stream().map(line -> line.substring(0, line.indexOf('='))).toList())
                .isEqualTo(Arrays.stream(app.getBeanDefinitionNames()).sorted().toList());
        // The client name is listed after placeholder resolution.
        assertThat(Files.readAllLines(logs.resolve("example.t.feign.properties"))).containsExactly("hello");
        // Sorted across sources: the command line comes before application.properties in the environment.
        assertThat(Files.readAllLines(logs.resolve("example.t.prop.properties"))).containsSubsequence(
                "broken=Could not resolve placeholder 'no.such.key' in value \"${no.such.key}\"",
                "example.client=hello", "server.address=127.0.0.1");
        // Each line is the request mapping, a tab, then the handler class and method.
        assertThat(Files.readAllLines(logs.resolve("example.t.uri.properties"))).doesNotContain("stale").contains(
                "{GET [/hello]}\t" + ExampleApplication.class.getName() + "#hello(String)",
                "{GET [/relay]}\t" + ExampleApplication.class.getName() + "#relay(String)");
    }

    /**
     * Added as a source so that reveal meets a bean it can't create at startup.
     */
    @RequestScope
    static class PerRequest {
    }

    @Test
    void startsWithoutRevealWhenLogsIsAFile(CapturedOutput output) throws IOException {
        // A plain file named logs makes directory creation fail. The app must still start, and the
        // file stays empty.
        Files.createFile(home.resolve("logs"));
        start(0, "--DEPLOY_ENV=t");
        assertThat(output.getErr()).contains("mkdirs error. " + home.resolve("logs"));
        assertThat(home.resolve("logs")).isEmptyFile();
    }
}
