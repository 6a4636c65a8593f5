/*
 * Each concrete subclass becomes a startup task that Spring Boot runs once through
 * ApplicationRunner. The run method builds the target path from the user home folder and two
 * environment properties, then gives the subclass's print method a UTF-8 stream into that file.
 * The getName result picks the file suffix.
 */
package io.github.syvitia.spring.reveal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.core.env.ConfigurableEnvironment;

/**
 * Writes the output of {@link #print(PrintStream)} at startup to
 * {user.home}/logs/{spring.application.name}.{DEPLOY_ENV}.{name}
 */
public abstract class Reveal implements ApplicationRunner {
    @Autowired
    private ConfigurableEnvironment configurableEnvironment;

    @Override
    public void run(ApplicationArguments args) throws Exception {
        String folder = System.getProperties().get("user.home") + "/logs";

        File dir = new File(folder);
        // mkdirs returns false when the folder already exists, so the isDirectory check lets an
        // existing folder pass. Only a folder that can't be created makes the method return
        // without writing anything.
        if (!dir.mkdirs() && !dir.isDirectory()) {
            System.err.println("mkdirs error. " + folder);
            return;
        }
        // Either property may be unset, and a null is concatenated as the text "null", for example
        // "null.null.uri.properties".
        String appName = configurableEnvironment.getProperty("spring.application.name");
        String envName = configurableEnvironment.getProperty("DEPLOY_ENV");
        String fileName = folder + "/" + appName + "." + envName + "." + getName();
        // FileOutputStream truncates an existing file, so each startup replaces the previous
        // output. If the file can't be opened, the exception propagates out of run.
        try (OutputStream outputStream = new FileOutputStream(fileName)) {
            // Autoflush makes each println reach the file as it is written.
            PrintStream out = new PrintStream(outputStream, true, StandardCharsets.UTF_8);
            try {
                // An exception thrown by print is only reported to stderr, so startup continues
                // and the stream is still closed.
                print(out);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the last part of the file name, such as "prop.properties".
     */
    protected abstract String getName();

    protected abstract void print(PrintStream out);
}
