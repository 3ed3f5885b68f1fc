/*
 * Checks that getStatusList, called with the token that StartApp seeded, returns the four statuses
 * in the backend's order. setUp and tearDown give each test its own backend and stop it
 * afterwards.
 */
package com.a2.pay.AllTransactionDetail;

import static org.junit.Assert.assertEquals;

import com.a2.pay.ApiClient;
import com.a2.pay.StartApp;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.Backend;

/** Transaction status list: the suspend APIService call through the app's Retrofit client. */
@RunWith(RobolectricTestRunner.class)
public class APIServiceTest {
    private Backend backend;

    @Before
    public void setUp() {
        backend = StartApp.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Runs the suspend call in runBlocking off the main thread: Retrofit hands the reply to the main
     * looper (as on a device), which this thread idles meanwhile.
     */
    private static StatusIds statusList(String token) throws Exception {
        // ApiClient is a Kotlin object, so Java reaches it through INSTANCE.
        APIService service = ApiClient.INSTANCE.create(APIService.class);
        // The lambda hands runBlocking's continuation straight to the suspend method, which is the
        // Java form of calling it inside a coroutine.
        FutureTask<StatusIds> call = new FutureTask<>(() -> BuildersKt.<StatusIds>runBlocking(
                EmptyCoroutineContext.INSTANCE, (scope, cont) -> service.getStatusList(token, cont)));
        new Thread(call).start();
        // get() is called only after isDone holds, so this thread never blocks while the main
        // looper still has the reply queued.
        StartApp.idleUntil(call::isDone);
        return call.get();
    }

    @Test
    public void statusListIsReadWithTheAgentToken() throws Exception {
        List<String> read = new ArrayList<>();
        for (idStatus status : statusList(backend.token()).getStatus()) {
            // Each entry becomes "id status", for example "1 Success", so both order and pairing
            // are checked.
            read.add(status.getStatus_id() + " " + status.getStatus());
        }
        assertEquals(List.of("1 Success", "2 Failure", "3 Pending", "4 Refunded"), read);
    }
}
