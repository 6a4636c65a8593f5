/*
 * Spring configuration that enables Spring MVC and scans this class's package and its subpackages
 * for components such as the reveal beans.
 */
package io.github.syvitia.spring.reveal;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;

@ComponentScan
@Configuration
@EnableWebMvc
public class Config {
}
