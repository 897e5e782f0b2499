/*
 * Robolectric tests that drive Main through its screen: typed Latin text is shown and sent as
 * Georgian, a sent message is written to the SMS sent box and clears the screen, and a recipient
 * can come from a typed number or from a picked contact. Setup registers a contacts provider,
 * launches Main, registers an SMS service and clears the shared record of the last SMS. The
 * helpers share the controller, main and resolver fields: type fills the two inputs,
 * sendAndReadSms clicks send and reads the record, and pickContact adds contacts and delivers them
 * to Main.
 */
package applications.conectcell.ykemer.com.smsqartulad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.android.providers.contacts.ContactsProvider;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /**
     * Compared with the toast text exactly, so it must match Main's string character for
     * character.
     */
    private static final String EMPTY_ERROR = "მესიჯი და ტელეფონი არ უნდა იყოს ცარიელი";

    private ActivityController<Main> controller;
    private Main main;
    private ContentResolver resolver;

    /**
     * The provider is registered before the activity is built, so Main's contact queries reach it
     * from the first moment.
     */
    @Before
    public void startMainAsTheLauncher() {
        Context context = Robolectric.setupContentProvider(ContactsProvider.class,
                ContactsContract.AUTHORITY).getContext();
        // The launcher intent starts Main as the home screen would.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        controller = Robolectric.buildActivity(Main.class, launch).setup();
        main = controller.get();
        resolver = main.getContentResolver();
        // Robolectric serves no SMS service, which divideMessage asks for the SIM to use.
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
            @Override
            public IBinder asBinder() {
                return new Binder();
            }
        });
        // SmsManager.getDefault() is one instance for the whole run, so its record is cleared.
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
    }

    /**
     * Passing false to setQuery only sets the number and submits no search; an empty number clears
     * the field so that a picked contact stays the recipient.
     */
    private void type(String number, String latin) {
        ((SearchView) main.findViewById(R.id.searchView)).setQuery(number, false);
        ((EditText) main.findViewById(R.id.messageText)).setText(latin);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Gives null when nothing was sent since setup, because setup clears the record.
     */
    private ShadowSmsManager.TextMultipartParams sendAndReadSms() {
        main.findViewById(R.id.send).performClick();
        return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
    }

    /**
     * Each phone row is tied to the contact by the id taken from the last segment of the URI the
     * insert returned. With no numbers, the contact's has_phone_number is 0. The contact URI then
     * reaches Main through newIntent as a clicked search suggestion.
     */
    private void pickContact(String name, String... numbers) {
        Uri contact = resolver.insert(Contacts.CONTENT_URI, values(Contacts.DISPLAY_NAME, name));
        for (String number : numbers) {
            ContentValues phone = values(Phone.NUMBER, number);
            phone.put(Phone.CONTACT_ID, contact.getLastPathSegment());
            resolver.insert(Phone.CONTENT_URI, phone);
        }
        controller.newIntent(new Intent(ContactsContract.Intents.SEARCH_SUGGESTION_CLICKED, contact));
    }

    private static ContentValues values(String key, String value) {
        ContentValues values = new ContentValues();
        values.put(key, value);
        return values;
    }

    @Test
    public void typedLatinShowsAsGeorgian() {
        type("", "gamarjoba");
        assertEquals("გამარჯობა", text(R.id.textView2));
        // Shows that capital letters give Georgian letters other than their lower-case forms.
        type("", "Sen WRTSJZC");
        assertEquals("შენ ჭღთშჟძჩ", text(R.id.textView2));
    }

    @Test
    public void sendGoesToTypedNumberAsGeorgianAndClearsTheScreen() {
        type("555123", "gamarjoba");
        ShadowSmsManager.TextMultipartParams sms = sendAndReadSms();

        assertEquals("555123", sms.getDestinationAddress());
        assertEquals(List.of("გამარჯობა"), sms.getParts());
        assertEquals("მესიჯი გაგზავნილია", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // Index 0 holds when the send writes the first row through this resolver, which is true
        // here because no contact was inserted in this test.
        ShadowContentResolver.InsertStatement sent = shadowOf(resolver).getInsertStatements().get(0);
        assertEquals(Uri.parse("content://sms/sent"), sent.getUri());
        assertEquals("555123", sent.getContentValues().getAsString("address"));
        assertEquals("გამარჯობა", sent.getContentValues().getAsString("body"));
        assertEquals("", ((SearchView) main.findViewById(R.id.searchView)).getQuery().toString());
        // All three texts are joined, so one assertion proves that each one is empty.
        assertEquals("", text(R.id.messageText) + text(R.id.textView2) + text(R.id.recipient));
    }

    @Test
    public void longMessageGoesOutInPartsThatHoldAllOfIt() {
        // This is 100 characters. Georgian text needs 16-bit encoding, which allows 70 characters
        // in a single SMS and 67 per part once a message is split, so it gives 2 parts.
        type("555123", "gamarjoba ".repeat(10));
        List<String> parts = sendAndReadSms().getParts();

        assertEquals(2, parts.size());
        // Joining the parts proves that the split dropped and repeated nothing.
        assertEquals("გამარჯობა ".repeat(10), String.join("", parts));
    }

    @Test
    public void emptyNumberSendsNothingAndANumberTypedAfterIsUsed() {
        type("", "gamarjoba");
        // Null means the refused send never reached SmsManager.
        assertNull(sendAndReadSms());
        assertEquals(EMPTY_ERROR, ShadowToast.getTextOfLatestToast());

        // A refused send leaves Main ready, so the next send with a number goes out.
        type("555123", "gamarjoba");
        assertEquals("555123", sendAndReadSms().getDestinationAddress());
    }

    @Test
    public void contactWithOneNumberIsTheRecipient() {
        pickContact("Nino", "599111");
        assertEquals("Nino", text(R.id.recipient));

        // The number is left empty so the destination can only come from the contact.
        type("", "gamarjoba");
        assertEquals("599111", sendAndReadSms().getDestinationAddress());
    }

    @Test
    public void contactWithoutNumberIsRefused() {
        // A contact with no number is refused with a toast, and no recipient is set.
        pickContact("Nino");
        assertEquals("Этот контакт не имеет телефонного номера для отправки смс",
                ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.recipient));
    }

    @Test
    public void contactWithTwoNumbersSendsToTheOneClicked() {
        pickContact("Nino", "599111", "599222");
        // With two numbers, Main offers a popup with one item per number, and item 1 is the second
        // number.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(2, popup.getMenu().size());
        // The item listener is called directly, since no popup is shown for a tap.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(1));
        assertEquals("Nino", text(R.id.recipient));

        type("", "gamarjoba");
        assertEquals("599222", sendAndReadSms().getDestinationAddress());
    }
}
