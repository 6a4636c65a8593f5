/*
 * Builds the Feign HTTP client bean from properties: with proxying off, the default, a plain
 * client, otherwise one that sends every request through an HTTP proxy at the configured host and
 * port.
 */
package io.github.syvitia.spring.feign;

import feign.Client;

import java.net.InetSocketAddress;
import java.net.Proxy;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;

@Slf4j
public class FeignDefaultAndProxiedClientConfig {

  @Value("${feign.proxy.enabled:false}")
  private boolean proxyEnabled;

  @Value("${feign.proxy.host:}")
  private String proxyHost;

  @Value("${feign.proxy.port:0}")
  private int proxyPort;

  @Bean
  public Client feignClient() {
    log.info("New feign client. proxyEnabled={} proxyHost={} proxyPort={}", proxyEnabled, proxyHost, proxyPort);
    if (!proxyEnabled) {
      return new Client.Default(null, null);
    } else {
      // InetSocketAddress resolves the host once, when the bean is created, not per request.
      return new Client.Proxied(null, null, new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)));
    }
  }

}
