/*
 * Checks that My works shows its sign-in prompt while signed out, and that signing in through the
 * login screen hides it, sets the display name and stores a profile whose style maps back to the
 * colour index picked on the login screen.
 */
package com.dravitix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import org.junit.Test;

import java.util.function.BooleanSupplier;

import fun.run.race.R;
import fun.run.race.taprunwithcolor.activity.ActOfMain;
import fun.run.race.taprunwithcolor.manager.AppManagement;
import fun.run.race.taprunwithcolor.manager.ColorGradient;

public class CommSignInTest extends CommTestBase {

    @Test
    public void signedOutMyWorksOffersTheLoginThatCreatesTheProfileWithNameAndStyle() throws Exception {
        ActOfMain home = home(R.id.btn_my_work);
        View works = home.findViewById(R.id.published_works_fragment);
        assertEquals(View.VISIBLE, works.findViewById(R.id.usernot_signed_in).getVisibility());
        // No user id while signed out.
        assertNull(AppManagement.getInstance().getUserId());

        String uid = signIn(home, "Ada", 3);
        assertEquals(View.GONE, works.findViewById(R.id.usernot_signed_in).getVisibility());
        assertEquals("Ada", AppManagement.getInstance().getCurrentUser().getDisplayName());

        // Login finishing does not by itself show that the stored profile has its style, so the
        // test waits for it.
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return fetchUser(uid).getStyle() != null;
            }
        });
        UserProfile stored = fetchUser(uid);
        assertEquals("Ada", stored.getDisplayName());
        // Style 3, the fourth colour chosen at sign-in, comes back as palette index 3.
        assertEquals(3, ColorGradient.paletteIndexOf(stored.getStyle()));
    }
}
