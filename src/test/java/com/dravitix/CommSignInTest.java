package com.dravitix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import org.junit.Test;

import java.util.function.BooleanSupplier;

import fun.run.race.R;
import fun.run.race.taprunwithcolor.activity.ActOfUserLogin;
import fun.run.race.taprunwithcolor.activity.BaseActivity;
import fun.run.race.taprunwithcolor.manager.AppManagement;
import fun.run.race.taprunwithcolor.manager.ColorGradient;

public class CommSignInTest extends CommTestBase {

    @Test
    public void signedOutUserSeesTheSignInPromptThatOpensTheLogin() {
        BaseActivity host = host();
        View view = show(host, new MyWorksPublishedFragment()).getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.usernot_signed_in).getVisibility());
        assertNull(AppManagement.getInstance().getUserId());

        view.findViewById(R.id.btn_sign_in).performClick();
        assertEquals(ActOfUserLogin.class.getName(), nextStarted(host));
    }

    @Test
    public void signInCreatesTheProfileWithNameAndStyle() {
        String uid = signIn("Ada", 3);
        assertEquals("Ada", AppManagement.getInstance().getCurrentUser().getDisplayName());

        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return fetchUser(uid).getStyle() != null;
            }
        });
        UserProfile stored = fetchUser(uid);
        assertEquals("Ada", stored.getDisplayName());
        assertEquals(3, ColorGradient.paletteIndexOf(stored.getStyle()));
    }
}
