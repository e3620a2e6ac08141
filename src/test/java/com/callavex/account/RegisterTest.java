package com.callavex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.graphics.Color;

import com.callavex.AppHost;
import com.callavex.R;
import com.callavex.common.MainActivity;
import com.callavex.common.login.AgreementActivity;
import com.callavex.common.login.LoginActivity;
import com.callavex.common.login.RegisterActivity;
import com.callavex.common.login.SetnickActivity;
import com.callavex.common.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * Registering a phone with the code that the server sends, after agreeing
 * to the terms; setting the nickname and the avatar (picked or taken, cropped and uploaded).
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    private StandInServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = AppHost.server();
        main = Steps.main();
    }

    @Test
    public void registerWithTheCodeSent() throws Exception {
        LoginActivity login = Steps.login(main);
        Steps.type(login, R.id.phone_et, "13912345678");
        // The number typed on the login screen carries over and shows in register_phone.
        Steps.tap(login, R.id.register_btn);
        RegisterActivity register = Steps.nextWhenAsked(login);
        assertEquals("13912345678", AppHost.text(register, R.id.register_phone));

        // Opening the terms and coming back must leave the register screen open; Steps.back hands
        // AgreementActivity's result back to it.
        Steps.tap(register, R.id.agreement);
        AgreementActivity terms = Steps.next();
        terms.findViewById(R.id.agreement_back).performClick();
        Steps.back(register, terms);
        assertFalse(register.isFinishing());

        // Types the code that the server holds for this number. The right code leads to
        // SetnickActivity with the new uid as an extra.
        Steps.type(register, R.id.code_et, server.code("13912345678"));
        Steps.tap(register, R.id.register);
        SetnickActivity nick = Steps.nextWhenAsked(register);
        String uid = nick.getIntent().getStringExtra("uid");
        assertEquals("13912345678", server.user(uid).get("tel"));
        Steps.type(nick, R.id.input_nick, "Newbie");
        Steps.tap(nick, R.id.enter);
        Steps.waitFor(nick::isFinishing);
        // Results go back in stack order: nickname to register, register to login, then login to
        // main.
        Steps.back(register, nick);
        Steps.back(login, register);
        Steps.loggedIn(main, login);
        assertEquals(uid, Utils.getUid());
        assertEquals("Newbie", server.user(uid).get("nick"));
    }

    @Test
    public void registerChecks() throws Exception {
        LoginActivity login = Steps.login(main);
        Steps.type(login, R.id.phone_et, "13800000002");
        Steps.tap(login, R.id.register_btn);
        RegisterActivity register = Steps.nextWhenAsked(login);
        String code = server.code("13800000002");
        // The wrong code differs from the sent one whatever it is: 000001 if the sent code is
        // 000000, else 000000.
        Steps.type(register, R.id.code_et, code.equals("000000") ? "000001" : "000000");
        Steps.tap(register, R.id.register);
        assertEquals(register.getString(R.string.input_sure_code), AppHost.toast());
        // the terms are ticked at first; unticked, nothing is sent
        Steps.type(register, R.id.code_et, code);
        // Tapping register_image once unticks the terms; the second tap below ticks them again
        // before the next send.
        Steps.tap(register, R.id.register_image);
        Steps.tap(register, R.id.register);
        assertEquals(register.getString(R.string.please_sure_agree), AppHost.toast());
        Steps.tap(register, R.id.register_image);
        // a number that is already registered: the server's reason is shown
        assertEquals("该手机号已注册", Steps.toastAfter(() -> Steps.tap(register, R.id.register)));
        // a second try is sent again, not refused as a wrong number
        assertEquals("该手机号已注册", Steps.toastAfter(() -> Steps.tap(register, R.id.register)));
        // A refused registration keeps the screen open and stores no uid.
        assertFalse(register.isFinishing());
        assertEquals("", Utils.getUid());
    }

    @Test
    public void nicknameAndAvatar() throws Exception {
        // Seeded user 10004 has no nickname, so login stops at SetnickActivity, where the avatar
        // is set.
        LoginActivity login = Steps.login(main);
        Steps.type(login, R.id.phone_et, "13800000004");
        Steps.tap(login, R.id.login_btn);
        SetnickActivity nick = Steps.nextWhenAsked(login);

        // from the gallery
        Steps.tap(nick, R.id.nick_head);
        // tv_dialog_title picks the gallery and tv_dialog_title2 the camera in the avatar dialog.
        Steps.inDialog(R.id.tv_dialog_title);
        Steps.galleryGives(nick, Color.RED);
        Steps.cropOk(nick);
        Steps.waitFor(() -> "图片上传成功".equals(AppHost.toast()));
        // The upload is stored under the uid followed by "headImg.jpg".
        byte[] fromGallery = server.file("10004headImg.jpg");
        assertNotNull(fromGallery);

        // with the camera
        Steps.tap(nick, R.id.nick_head);
        Steps.inDialog(R.id.tv_dialog_title2);
        Steps.cameraGives(nick, Color.BLUE);
        Steps.cropOk(nick);
        // Compares by reference: the wait ends once the server hands back a different array than
        // the one kept from the gallery upload.
        Steps.waitFor(() -> server.file("10004headImg.jpg") != fromGallery);

        Steps.type(nick, R.id.input_nick, "Erin");
        Steps.tap(nick, R.id.enter);
        Steps.waitFor(nick::isFinishing);
        assertEquals("Erin", server.user("10004").get("nick"));
    }
}
