package com.dordetia.activity;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric never acquires javax.* classes into its sandbox, so javax.sip.SipFactory is loaded by the
 * application class loader and creates gov.nist.* objects there, while the code under test would see the
 * sandbox's own copies of gov.nist.* (ClassCastException, and instanceof SipListenerExt false).
 * Keeping gov.nist.* out of the sandbox too puts the whole of JAIN SIP in one loader.
 *
 * InstrumentationConfiguration.equals() ignores packagesToNotAcquire, so Robolectric would hand this runner a
 * cached sandbox made for a plain RobolectricTestRunner test earlier in the same JVM; naming one class in
 * doNotAcquireClass (which equals() does compare) gives this configuration its own sandbox.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("gov.nist.")
                .doNotAcquireClass("gov.nist.javax.sip.SipStackImpl")
                .build();
    }
}
