/*
 * Checks the mail and password format rules in UjTools, and how MobileMailErrorResolver turns
 * result codes into callbacks and toasts. The resolver test starts the app through AppDriver and
 * resolves one success code and one failure code. It then compares the recorded callback list and
 * the latest toast.
 */
package com.pribevan.mars;

import static com.pribevan.mars.AppDriver.Calls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.marsagent.MobileMailErrorResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MailRulesTest
{
    @Test
    public void MailAddressesAndPasswordsFollowTheirFormats()
    {
        assertTrue(UjTools.IsEmailAddress("a.b+c@mars-1.com.tw"));
        // Each rejected address is passed as the assertion message, so a failure names the input
        // that was wrongly accepted. Null is included and must give false.
        for (String mail : new String[]{"ab.com", "a@b", "a b@c.com", "a@b.c", "@b.com", null})
            assertFalse(mail, UjTools.IsEmailAddress(mail));
        assertTrue(UjTools.CheckPasswordFormat("abc123"));
        assertTrue(UjTools.CheckPasswordFormat("ABCdef0123456789"));
        // Six and sixteen characters pass above, so these cover five and seventeen characters, a
        // symbol, a space and null.
        for (String password : new String[]{"abc12", "abcdef01234567890", "abc12!", "abc 123", null})
            assertFalse(password, UjTools.CheckPasswordFormat(password));
    }

    @Test
    public void ResolverReportsSuccessAndToastsFailuresOnTheMailModule() throws Exception
    {
        AppDriver.Start();
        MobileMailErrorResolver.DoResolve("Login", "0");
        MobileMailErrorResolver.DoResolve("ModifyPassword", "2");
        // Idling lets the queued callbacks and the toast run before Calls is read.
        AppDriver.Idle();
        // The failure text is the UnknowError string plus " : 2". The resolver also passes it as
        // the third argument of the error callback.
        String message = AppDriver.Activity.getString(R.string.UnknowError) + " : 2";
        assertEquals("[doMobileMailCallbackOnSuccess [Login, 0], doMobileMailCallbackOnError [ModifyPassword, 2, " + message + "]]", Calls.toString());
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }
}
