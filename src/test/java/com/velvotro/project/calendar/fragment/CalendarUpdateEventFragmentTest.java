/*
 * Drives the event edit screen through EventScreens. Each test starts a fresh home screen, opens a
 * stored event for editing by its id and retypes its title. It then checks what leaving with a
 * save, or deleting, leaves in the events manager.
 */
package com.velvotro.project.calendar.fragment;

import android.widget.EditText;

import com.velvotro.project.calendar.R;
import com.velvotro.project.commonlibrary.model.CalendarEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class CalendarUpdateEventFragmentTest {
    private EventScreens app;

    @Before
    public void setUp() throws Exception {
        app = EventScreens.home();
    }

    /**
     * The event is looked up by its current title, so this must run before the title is changed.
     * It also asserts that the edit screen is really shown before the new title is typed.
     */
    private void edit(String title, String newTitle) {
        app.navigate(R.id.home_page_2_update_event, EventScreens.stored(title).getEventId());
        assertEquals(R.id.CalendarUpdateEventFragment, app.destination());
        ((EditText) app.screen().getView().findViewById(R.id.event_title_id)).setText(newTitle);
    }

    @Test
    public void backWithChangesAsksAndSaveStoresTheEdit() {
        // The id is read before the edit, so the last assertion can prove that the save changed
        // this same event rather than storing a new one.
        int id = EventScreens.stored("左滑置顶").getEventId();
        edit("左滑置顶", "周末");
        // The left (back) item with an unsaved title change must open the confirm dialog instead
        // of leaving the screen.
        app.tapTitle(false);
        assertNotNull(app.dialog("ConfirmChangeDialogFragment"));
        app.tapIn("ConfirmChangeDialogFragment", R.id.save_and_eixt_id);

        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.HomePageFragment, app.destination());
        assertNull(EventScreens.stored("左滑置顶"));
        assertEquals(id, EventScreens.stored("周末").getEventId());
    }

    @Test
    public void deleteAfterEditingRemovesTheEventAlsoFromStorage() throws Exception {
        int id = EventScreens.stored("高考倒计时").getEventId();
        edit("高考倒计时", "高考加油");
        app.tap(R.id.btn_delete);
        app.tapIn("ConfirmDeleteDialogFragment", R.id.confirm_id);

        assertEquals(R.id.HomePageFragment, app.destination());
        // Resetting the singletons makes the events be read again, so the check covers what was
        // written to storage and not only the list in memory.
        EventScreens.freshProcess();
        for (CalendarEvent e : EventScreens.events().getAllEvents()) {
            assertNotEquals(id, e.getEventId());
        }
        // The three events a fresh start holds, less the deleted one, leave two.
        assertEquals(2, EventScreens.events().getAllEvents().size());
    }

    private static void assertNotEquals(int unexpected, int actual) {
        org.junit.Assert.assertNotEquals(unexpected, actual);
    }
}
