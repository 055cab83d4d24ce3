/*
 * Builds the one jakarta.jms ConnectionFactory bean from Spring properties. A JDBC data source is
 * chosen by whether a driver class is named. Its connection properties come from an optional file,
 * with the user and password settings applied on top. The AQ factory is then pointed at that data
 * source, so its JMS connections are opened over JDBC.
 */
package com.jalverex.connector.oracleaq.config;

import jakarta.jms.ConnectionFactory;
import jakarta.jms.JMSException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Driver;
import java.util.Properties;

import oracle.jakarta.jms.AQjmsConnectionFactory;

import org.jspecify.annotations.Nullable;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.datasource.AbstractDriverBasedDataSource;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.SimpleDriverDataSource;
import org.springframework.util.ClassUtils;
import org.springframework.util.StringUtils;

/**
 * The "jms" binder's connection factory: the AQ JMS provider, connecting to spring.datasource.url
 * through the JDBC driver spring.datasource.driver-class-name (else the registered driver that
 * serves the URL), as spring.datasource.username / password, with the connection properties of the
 * file solace.oracle-aq.additional-properties-file, if one is set.
 */
@Configuration(proxyBeanMethods = false)
public class OracleAqConnectionFactoryConfiguration {

    /**
     * The empty defaults make the driver class and properties file optional. The #{null} defaults
     * leave an unset username or password null rather than empty, and the null checks below rely
     * on that.
     */
    @Bean
    public ConnectionFactory oracleAqConnectionFactory(
            @Value("${spring.datasource.url}") String url,
            @Value("${spring.datasource.driver-class-name:}") String driverClassName,
            @Value("${spring.datasource.username:#{null}}") @Nullable String username,
            @Value("${spring.datasource.password:#{null}}") @Nullable String password,
            @Value("${solace.oracle-aq.additional-properties-file:}") String additionalPropertiesFile)
            throws IOException, JMSException, ClassNotFoundException {
        // When a driver class is named, it is loaded, instantiated and bound to the URL without
        // going through DriverManager. A class that is missing or isn't a Driver fails bean
        // creation here. With no driver class, DriverManager picks a registered driver for the URL
        // at connect time.
        AbstractDriverBasedDataSource dataSource = StringUtils.hasText(driverClassName)
                ? new SimpleDriverDataSource(BeanUtils.instantiateClass(
                        ClassUtils.forName(driverClassName, null), Driver.class), url)
                : new DriverManagerDataSource(url);
        Properties connectionProperties = new Properties();
        if (StringUtils.hasText(additionalPropertiesFile)) {
            // The file is read in java.util.Properties format. A missing or unreadable file throws
            // IOException, and the bean is not created.
            try (InputStream in = Files.newInputStream(Path.of(additionalPropertiesFile))) {
                connectionProperties.load(in);
            }
        }
        // The settings win over the same keys in the file.
        if (username != null) {
            connectionProperties.setProperty("user", username);
        }
        if (password != null) {
            connectionProperties.setProperty("password", password);
        }
        dataSource.setConnectionProperties(connectionProperties);

        AQjmsConnectionFactory connectionFactory = new AQjmsConnectionFactory();
        connectionFactory.setDatasource(dataSource);
        return connectionFactory;
    }
}
