/*
 * Checks that IRecordServiceCallback's proxy and stub carry each callback across a binder in the
 * order of the calls. The anonymous Binder has no local interface, so asInterface wraps it in a
 * proxy, while a stub passed in directly comes back as itself.
 */
package com.ralsalia.android.tctgamerecorder.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IRecordServiceCallbackTest {

    @Test
    public void proxyCallsReachStub() throws RemoteException {
        List<String> calls = new ArrayList<>();
        IRecordServiceCallback.Stub stub = new IRecordServiceCallback.Stub() {
            @Override public void startRecordTimer() { calls.add("start"); }
            @Override public void finishRecording() { calls.add("finish"); }
            @Override public void cancelRecording() { calls.add("cancel"); }
        };
        // A binder of another process: no local interface, transactions delivered to the stub.
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                    throws RemoteException {
                // Passing the marshalled call to stub.transact makes the stub decode it and run
                // the matching method, just as a call arriving from another process would.
                return stub.transact(code, data, reply, flags);
            }
        };
        IRecordServiceCallback proxy = IRecordServiceCallback.Stub.asInterface(remote);
        assertNotSame(stub, proxy);
        assertSame(stub, IRecordServiceCallback.Stub.asInterface(stub));

        proxy.startRecordTimer();
        proxy.finishRecording();
        proxy.cancelRecording();
        // One entry per call, in call order, shows that each proxy method maps to its own
        // transaction code.
        assertEquals(List.of("start", "finish", "cancel"), calls);
    }
}
