/*
 * Inflates the login layout and injects a holder object into it. The test checks that each
 * annotated field gets the matching view whatever its widget type, and that an id absent from the
 * layout leaves its field null. It also checks that each id listed on an OnClick method triggers
 * that method, whether or not the method takes a View parameter.
 */
package com.zalderix.baselibrary.ioc;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bj.wenwen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilsTest {

    /** Binds the login screen's layout; tv_version is not in it. */
    static class LoginViews {
        @ViewById(R.id.et_username)
        private EditText mUsername;
        @ViewById(R.id.btn_login)
        private Button mLogin;
        @ViewById(R.id.tv_f_pwd)
        private TextView mForgot;
        /**
         * tv_version is not in activity_login, so this field stays null after inject.
         */
        @ViewById(R.id.tv_version)
        private TextView mAbsent;
        private final List<View> mLinks = new ArrayList<>();
        private int mLogins;

        /**
         * One method serves two ids and receives the clicked view, so mLinks keeps the click
         * order.
         */
        @OnClick({R.id.tv_f_pwd, R.id.tv_go_register})
        private void linkClick(View v) {
            mLinks.add(v);
        }

        /**
         * The missing tv_version is skipped without stopping btn_login from being wired.
         */
        @OnClick({R.id.tv_version, R.id.btn_login})
        private void loginClick() {
            mLogins++;
        }
    }

    @Test
    public void bindsViewsOfEachTypeAndWiresEveryIdOfAMethodSkippingMissingOnes() {
        // Inflated without a parent, since only the view tree is needed.
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.activity_login, null);
        LoginViews views = new LoginViews();
        ViewUtils.inject(root, views);
        assertSame(root.findViewById(R.id.et_username), views.mUsername);
        assertSame(root.findViewById(R.id.btn_login), views.mLogin);
        assertSame(root.findViewById(R.id.tv_f_pwd), views.mForgot);
        assertNull(views.mAbsent);

        View register = root.findViewById(R.id.tv_go_register);
        register.performClick();
        views.mForgot.performClick();
        assertEquals(Arrays.asList(register, views.mForgot), views.mLinks);
        views.mLogin.performClick();
        // Exactly one call shows btn_login was wired once.
        assertEquals(1, views.mLogins);
    }
}
