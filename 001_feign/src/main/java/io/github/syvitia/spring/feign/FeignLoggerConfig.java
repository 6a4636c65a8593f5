/*
 * Makes Feign log full request and response details, headers and bodies included.
 */
package io.github.syvitia.spring.feign;

import feign.Logger;

import org.springframework.context.annotation.Bean;

public class FeignLoggerConfig {

  @Bean
  public Logger.Level feignLoggerLevel() {
    return Logger.Level.FULL;
  }

}
