/*
 * Drives MainHelpActivity with clicks and checks visibility and started intents. Headings toggle
 * their sections, the social icons open browsable pages, and section zero and its top line depend
 * on the stored premium status. Both up and back finish the screen.
 */
package com.torratix.caelite;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HelpScreenTest extends AppTest {

    @Test
    public void headingsToggleTheirSectionsAndSubSections() {
        MainHelpActivity help = start(MainHelpActivity.class, null);
        View section = help.findViewById(R.id.aheading4Layout);
        View subSection = help.findViewById(R.id.bheading4_2_layout);
        assertEquals(View.GONE, section.getVisibility());
        help.findViewById(R.id.aheading4).performClick();
        assertEquals(View.VISIBLE, section.getVisibility());
        help.findViewById(R.id.bheading4_2).performClick();
        assertEquals(View.VISIBLE, subSection.getVisibility());
        // Closing the parent hides only the section layout; the sub-section keeps the visibility
        // it was given.
        help.findViewById(R.id.aheading4).performClick();
        assertEquals(View.GONE, section.getVisibility());
        assertEquals(View.VISIBLE, subSection.getVisibility());
    }

    @Test
    public void socialLinksOpenTheirPages() {
        MainHelpActivity help = start(MainHelpActivity.class, null);
        help.findViewById(R.id.fb).performClick();
        Intent page = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.hasCategory(Intent.CATEGORY_BROWSABLE));
        help.findViewById(R.id.twitter).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(help).getNextStartedActivity().getAction());
    }

    @Test
    public void sectionZeroIsHiddenForPremiumUsersOnly() {
        // With the fresh-install status of 0 section zero shows; a second screen is started after
        // saving 1, so it is built with the new status.
        assertEquals(View.VISIBLE, start(MainHelpActivity.class, null).findViewById(R.id.aheading0).getVisibility());
        prefs().savePremiumStatus(1);
        MainHelpActivity help = start(MainHelpActivity.class, null);
        assertEquals(View.GONE, help.findViewById(R.id.aheading0).getVisibility());
        assertEquals(View.GONE, help.findViewById(R.id.topLine).getVisibility());
    }

    @Test
    public void upAndBackCloseTheScreen() {
        MainHelpActivity help = start(MainHelpActivity.class, null);
        // android.R.id.home is the item id of the up arrow.
        help.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(help.isFinishing());
        MainHelpActivity again = start(MainHelpActivity.class, null);
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }
}
