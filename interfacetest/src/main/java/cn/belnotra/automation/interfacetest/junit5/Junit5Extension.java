/*
 * Implements the same JUnit Jupiter extension points, but every lifecycle callback body is empty,
 * so registering it leaves test setup, execution and teardown unchanged. Its only visible effect
 * is a line on standard output with the reason whenever a test is disabled. Parameter resolution
 * declines every parameter, so test method parameters must come from other resolvers.
 */
package cn.belnotra.automation.interfacetest.junit5;

import java.util.Optional;

import org.apiguardian.api.API;
import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.AfterEachCallback;
import org.junit.jupiter.api.extension.AfterTestExecutionCallback;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.BeforeEachCallback;
import org.junit.jupiter.api.extension.BeforeTestExecutionCallback;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.extension.ParameterContext;
import org.junit.jupiter.api.extension.ParameterResolutionException;
import org.junit.jupiter.api.extension.ParameterResolver;
import org.junit.jupiter.api.extension.TestInstancePostProcessor;
import org.junit.jupiter.api.extension.TestWatcher;

import static org.apiguardian.api.API.Status.EXPERIMENTAL;

@API(status = EXPERIMENTAL, since = "1.0")
@Deprecated
public class Junit5Extension implements BeforeAllCallback,
        AfterAllCallback,
        TestInstancePostProcessor,
        BeforeEachCallback,
        AfterEachCallback,
        BeforeTestExecutionCallback,
        AfterTestExecutionCallback,
        TestWatcher,
        ParameterResolver {


    /**
     * An empty body still counts as an implemented callback: JUnit invokes it at this lifecycle
     * point and it simply returns.
     */
    @Override
    public void beforeAll(ExtensionContext context) throws Exception {
    }


    @Override
    public void afterAll(ExtensionContext context) throws Exception {
    }


    @Override
    public void postProcessTestInstance(Object testInstance, ExtensionContext context) throws Exception {
    }


    @Override
    public void beforeEach(ExtensionContext context) throws Exception {
    }


    @Override
    public void afterEach(ExtensionContext context) throws Exception {
    }


    @Override
    public void afterTestExecution(ExtensionContext context) throws Exception {
    }


    @Override
    public void beforeTestExecution(ExtensionContext context) throws Exception {
    }

    @Override
    public void testSuccessful(ExtensionContext context) {
    }


    @Override
    public void testFailed(ExtensionContext context, Throwable cause) {
    }


    @Override
    public void testDisabled(ExtensionContext context, Optional<String> reason) {
        System.out.println("testDisabled reason = " + reason.orElse("no reason"));
    }


    @Override
    public void testAborted(ExtensionContext context, Throwable cause) {
    }


    @Override
    public boolean supportsParameter(ParameterContext parameterContext, ExtensionContext extensionContext) throws ParameterResolutionException {
        // Because JUnit calls resolveParameter only after a true result here, the null returned
        // below is never injected by JUnit.
        return false;
    }


    @Override
    public Object resolveParameter(ParameterContext parameterContext, ExtensionContext extensionContext) throws ParameterResolutionException {
        return null;
    }

}
