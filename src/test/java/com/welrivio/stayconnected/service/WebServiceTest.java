/*
 * Drives each WebService request through a shared callback and checks what comes back. The helper
 * call waits for each answer and checks the callback's progress bar and retry button along the
 * way. The tests cover decoding every GET endpoint, the error path with a retry, and a
 * subscription update that the test server records. Each test reads from the test server set up by
 * ServerTestCase.
 */
package com.welrivio.stayconnected.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.welrivio.stayconnected.App;
import com.welrivio.stayconnected.ServerTestCase;
import com.welrivio.stayconnected.data.AdminDepartment;
import com.welrivio.stayconnected.data.NavigationItem;
import com.welrivio.stayconnected.data.SchoolClosing;
import com.welrivio.stayconnected.data.SlideShowItem;
import com.welrivio.stayconnected.data.Staff;
import com.welrivio.stayconnected.data.UpdateSubscriptionResponse;

import java.util.Collections;
import java.util.function.Consumer;

import org.junit.Test;

public class WebServiceTest extends ServerTestCase {

    private final ProgressBar progress = new ProgressBar(App.getAppContext());
    private final Button retry = new Button(App.getAppContext());
    /**
     * Counts onErrorResponse calls. JUnit builds a fresh instance for each test, so it starts at
     * zero every time.
     */
    private int errors;

    /** Makes one call and waits for its answer; null after an error. */
    private <T> T call(Consumer<IWebServiceCallback<T>> request) throws InterruptedException {
        // Holds the response in slot 0 and a done flag in slot 1. It is an array so the anonymous
        // callback can write to it. An error sets the flag but leaves slot 0 null, which is why
        // call returns null.
        Object[] answer = {null, false};
        request.accept(new IWebServiceCallback<T>() {
            public void onResponse(T response) { answer[0] = response; answer[1] = true; }
            public void onErrorResponse() { errors++; answer[1] = true; }
            public ProgressBar getProgressbar() { return progress; }
            public Button getRetryButton() { return retry; }
        });
        // The request must show the progress bar before it returns, and the bar must be gone once
        // either callback has run.
        assertEquals(View.VISIBLE, progress.getVisibility());
        waitFor(() -> (boolean) answer[1]);
        assertEquals(View.GONE, progress.getVisibility());
        @SuppressWarnings("unchecked") T response = (T) answer[0];
        return response;
    }

    @Test
    public void decodesEachEndpointIntoTheDataClasses() throws Exception {
        NavigationItem[] items = call(WebService::getNavigationMenu);
        assertEquals(NavigationItem.NavigationItemType.NAV_NOTIFICATIONS, items[1].getType());
        SchoolClosing[] closings = this.<SchoolClosing[]>call(WebService::getClosings);
        assertEquals(1797552000000L, closings[0].getAffectedDate().getMillis());
        AdminDepartment department = this.<AdminDepartment>call(cb -> WebService.getAdminDepartment(1, cb));
        assertEquals("Dana", department.getDepartmentHead().getFirstName());
        assertEquals(2, department.getForms().length);
        assertEquals(2, this.<AdminDepartment[]>call(WebService::getAdminDepartments).length);
        assertEquals(2, this.<Staff[]>call(WebService::getStaff)[2].getSchools()[0]);
        assertEquals("", this.<SlideShowItem[]>call(cb -> WebService.getSlideShowById(1, cb))[1].getLinkTop());
        assertEquals("Riverbend High School", this.<com.welrivio.stayconnected.data.School[]>call(cb -> WebService.getSchoolsList(cb, false))[1].getName());
    }

    @Test
    public void aMissingRecordCallsOnErrorAndTheRetryButtonSendsItAgain() throws Exception {
        // No record has Id 99, so the request fails, onErrorResponse runs, and call returns null.
        assertNull(this.<AdminDepartment>call(cb -> WebService.getAdminDepartment(99, cb)));
        assertEquals(1, errors);
        assertEquals(View.VISIBLE, retry.getVisibility());

        // The click must hide the button and send the same request again. That request fails once
        // more, so errors reaches 2.
        retry.performClick();
        assertEquals(View.GONE, retry.getVisibility());
        waitFor(() -> errors == 2);
    }

    @Test
    public void updateSubscriptionsSendsTheTokensAndTheSelectedTopics() throws Exception {
        // The expected Topics array in the body below is exactly this saved set.
        GcmSubscriptionService.saveSelectedTopics(Collections.singleton("Events"));
        assertNotNull(this.<UpdateSubscriptionResponse>call(cb -> WebService.updateSubscriptions(cb, "new", "old", "project")));
        // The server keys the posted body by its Token. Comparing the whole string checks the
        // field names, their values and their order.
        assertEquals("{\"Token\":\"new\",\"OldToken\":\"old\",\"ProjectId\":\"project\",\"Topics\":[\"Events\"]}",
                server.getSubscription("new").toString());
    }
}
