/*
 * Prints a line to standard output at each JUnit Jupiter extension point it implements: class
 * setup and teardown, test instance post-processing, before and after each test, around the test
 * method body, the four test-watcher outcomes, and parameter resolution. No callback changes the
 * test or keeps state; each only prints the arguments JUnit passes in. The class has no fields, so
 * one instance can serve every callback without anything shared between tests. Parameter
 * resolution declines every parameter, so registering it supplies no values to test methods.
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
public class DBExtension implements BeforeAllCallback,
        AfterAllCallback,
        TestInstancePostProcessor,
        BeforeEachCallback,
        AfterEachCallback,
        BeforeTestExecutionCallback,
        AfterTestExecutionCallback,
        TestWatcher,
        ParameterResolver {


    @Override
    public void beforeAll(ExtensionContext context) throws Exception {
        System.out.println("222beforeAll context = " + context);
    }


    @Override
    public void afterAll(ExtensionContext context) throws Exception {
        System.out.println("222afterAll context = " + context);
    }


    /**
     * Runs after JUnit creates each test instance and before beforeEach; with the default
     * per-method lifecycle that is once per test method.
     */
    @Override
    public void postProcessTestInstance(Object testInstance, ExtensionContext context) throws Exception {
        System.out.println("222postProcessTestInstance testInstance = " + testInstance + ", context = " + context);
    }


    @Override
    public void beforeEach(ExtensionContext context) throws Exception {
        System.out.println("222beforeEach context = " + context);

    }


    @Override
    public void afterEach(ExtensionContext context) throws Exception {
        System.out.println("222afterEach context = " + context);
    }


    @Override
    public void afterTestExecution(ExtensionContext context) throws Exception {
        System.out.println("222afterTestExecution context = " + context);
    }


    @Override
    public void beforeTestExecution(ExtensionContext context) throws Exception {
        System.out.println("222beforeTestExecution context = " + context);
    }


    @Override
    public void testSuccessful(ExtensionContext context) {
        System.out.println("testSuccessful context = " + context);
    }


    @Override
    public void testFailed(ExtensionContext context, Throwable cause) {
        // cause is the throwable that made the test fail, such as an assertion error.
        System.out.println("222testFailed context = " + context);
        System.out.println("222testFailed Throwable = " + cause);
    }


    @Override
    public void testDisabled(ExtensionContext context, Optional<String> reason) {
        System.out.println("222testDisabled context = " + context);
        // reason is empty when the disabling condition gives none; orElse substitutes fixed text
        // so a plain message is printed instead of the Optional.
        System.out.println("222testDisabled reason = " + reason.orElse("no reason"));
    }


    /**
     * Called when a test is aborted, for example by a failed assumption, as distinct from failing.
     */
    @Override
    public void testAborted(ExtensionContext context, Throwable cause) {
        System.out.println("222testAborted context = " + context);
        System.out.println("222testAborted Throwable = " + cause);
    }


    @Override
    public boolean supportsParameter(ParameterContext parameterContext, ExtensionContext extensionContext) throws ParameterResolutionException {
        System.out.println("222supportsParameter ParameterContext = " + parameterContext);
        System.out.println("222supportsParameter ExtensionContext = " + extensionContext);
        // JUnit calls resolveParameter only for parameters this returns true for, so any test
        // parameter must be handled by another resolver or JUnit raises
        // ParameterResolutionException.
        return false;
    }


    @Override
    public Object resolveParameter(ParameterContext parameterContext, ExtensionContext extensionContext) throws ParameterResolutionException {
        System.out.println("222resolveParameter ParameterContext = " + parameterContext);
        System.out.println("222resolveParameter ExtensionContext = " + extensionContext);
        return null;
    }

}
