/*
 * Lets the user type Latin letters that are shown and sent as Georgian script in an SMS, with the
 * recipient taken from a contact search suggestion or typed into the search box. onCreate links
 * the message field to a watcher that writes a converted copy into a second view, and sets up the
 * search box. onNewIntent handles a clicked suggestion: it looks up the contact and stores the
 * name and number in shared fields, either at once or after a popup choice. send_it reads those
 * fields and the converted text, sends the message, records it in the sent-SMS provider and clears
 * the state. A banner ad is loaded at start and follows the activity's pause, resume and destroy
 * calls.
 */
package applications.conectcell.ykemer.com.smsqartulad;

import android.app.ActionBar;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBarActivity;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class Main extends ActionBarActivity {

    /**
     * Shows the chosen contact's display name; it is blanked after a successful send.
     */
    TextView rec;
    /**
     * Raw Latin input from the user; it is never sent as typed.
     */
    EditText SMSText;
    /**
     * Holds the Georgian conversion of SMSText, and this is the text send_it actually sends.
     */
    TextView txt;
    String recipient = null;
    /**
     * Number chosen from contacts; null means none was chosen, so send_it falls back to the search
     * box text.
     */
    String telephone = null;
    /**
     * Reused for each suggestion click: cleared first, then filled with every number of the picked
     * contact.
     */
    ArrayList<String> list_several_phones = new ArrayList<>();
    SearchView searchView;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //hide status bar and action bar

        View decorView = getWindow().getDecorView();
        // Fullscreen flag hides the status bar; the action bar is hidden separately just below.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
        ActionBar actionBar =  this.getActionBar();
        actionBar.hide();

        //ad banner

        adView = (AdView)this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // locking orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        SMSText = (EditText)findViewById(R.id.messageText);
        txt = (TextView)findViewById(R.id.textView2);
        rec = (TextView)findViewById(R.id.recipient);

        // Only afterTextChanged does work, and it writes to txt, not SMSText, so updating the
        // output never retriggers this watcher.
        SMSText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each replace swaps one Latin character for one Georgian letter. No output letter
                // is Latin, so the order of the calls cannot change the result. Uppercase letters
                // without their own mapping (for example 'A') pass through unchanged. Example:
                // "Sadi" becomes 'S'→შ, 'a'→ა, 'd'→დ, 'i'→ი, giving "შადი".
                String editText = SMSText.getText().toString();
                String res = editText.replace('q', 'ქ');
                res = res.replace('w', 'წ');
                res = res.replace('W','ჭ');
                res = res.replace('e', 'ე');
                res = res.replace('r', 'რ');
                res = res.replace('R','ღ');
                res = res.replace('t', 'ტ');
                res = res.replace('T', 'თ');
                res = res.replace('y', 'ყ');
                res = res.replace('u', 'უ');
                res = res.replace('i', 'ი');
                res = res.replace('o', 'ო');
                res = res.replace('p', 'პ');
                res = res.replace('a', 'ა');
                res = res.replace('s', 'ს');
                res = res.replace('S', 'შ');
                res = res.replace('d', 'დ');
                res = res.replace('f', 'ფ');
                res = res.replace('g', 'გ');
                res = res.replace('h','ჰ');
                res = res.replace('j','ჯ');
                res = res.replace('J','ჟ');
                res = res.replace('k','კ');
                res = res.replace('l','ლ');
                res = res.replace('z','ზ');
                res = res.replace('Z','ძ');
                res = res.replace('x','ხ');
                res = res.replace('c','ც');
                res = res.replace('C','ჩ');
                res = res.replace('v','ვ');
                res = res.replace('b','ბ');
                res = res.replace('n','ნ');
                res = res.replace('m','მ');
                res = res.replace('k','კ');
                res = res.replace('l','ლ');

               txt.setText(res);
            }
        });

        setupSearchView();


    }

    @Override
    public void onResume() {
        super.onResume();
        // Null checks guard each ad call in case the view was never assigned.
        if (adView != null) {
            adView.resume();
        }
    }
    @Override
    public void onPause() {
        // The ad is paused and destroyed before the super call, the reverse of resume, which runs
        // after super.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }


    public void send_it(View v){
        // Sends the converted text from txt rather than the raw input.
        String SMS_text = txt.getText().toString();
        String Send_telephone = telephone;
        if (Send_telephone == null) {
            Send_telephone = searchView.getQuery().toString();
        }

        Vibrator vibr = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates on every press, before validation, so the user gets feedback even when the send
        // is refused.
        vibr.vibrate(100);

        // send only if both the message and the phone number are filled
        if (!SMS_text.isEmpty() && Send_telephone != null && !Send_telephone.isEmpty()) {
            try {

                SmsManager smsManager = SmsManager.getDefault();
                // An SMS holds 70 Georgian letters, so longer texts go out in several parts.
                smsManager.sendMultipartTextMessage(Send_telephone, null, smsManager.divideMessage(SMS_text), null, null);
                Toast toast = Toast.makeText(getApplicationContext(),
                        "მესიჯი გაგზავნილია", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                // Writes a copy into the system sent-SMS provider with address and body, so the
                // message appears in the sent list.
                ContentValues values = new ContentValues();
                values.put("address", Send_telephone);
                values.put("body", SMS_text);
                this.getContentResolver().insert(Uri.parse("content://sms/sent"), values);

                // Clears all selection state after a send. Passing the just-nulled recipient to
                // setText blanks both the name label and the input, and clearing the input also
                // clears txt through the watcher.
                telephone = null;
                recipient = null;
                rec.setText(recipient);
                searchView.setQuery("", false);
                SMSText.setText(recipient);
            }
            catch (Exception e) {
                Toast toast = Toast.makeText(getApplicationContext(),
                        "მოხდა ტექნიკური შეცდომა", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                e.printStackTrace();
            }}

        else {
            Toast toast = Toast.makeText(getApplicationContext(),
                    "მესიჯი და ტელეფონი არ უნდა იყოს ცარიელი", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

    }

    private void setupSearchView() {
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) findViewById(R.id.searchView);

        // change the background color of the search plate to white
        int search_plate_id = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        View searchPlate = searchView.findViewById(search_plate_id);
        if (searchPlate!=null) {
            searchPlate.setBackgroundColor(Color.WHITE);
        }

        // Connects the search box to the searchable configuration of this activity, which is where
        // the contact suggestions come from.
        SearchableInfo info = searchManager.getSearchableInfo(this.getComponentName());
        searchView.setSearchableInfo(info);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        list_several_phones.clear();
        String telNo = null;
        // A clicked suggestion carries a contact URI in its data. A plain search submit goes to
        // the branch below and only reads the query.
        if (ContactsContract.Intents.SEARCH_SUGGESTION_CLICKED.equals(intent.getAction())) {
            // Clears the typed query so it is not used as the number by send_it's fallback.
            searchView.setQuery("", false);
            String id = getContactsID(intent);
            // HAS_PHONE_NUMBER comes back as a numeric string, so "0" means the contact has no
            // number.
            int hasNumber =Integer.parseInt(getContactsHasPhoneNumber(id));

            if ( hasNumber == 0) {
                Toast toast = Toast.makeText(this,
                        "Этот контакт не имеет телефонного номера для отправки смс", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

            } else {


                //extract name of the contact
                final String displayName = getContactsName(id);

                //extract phone number(s) of the corresponding contact
                final Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                while (phones.moveToNext()) {
                    // telNo is left holding the last number read, which is the only number when
                    // the list has exactly one entry.
                    telNo = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    list_several_phones.add(telNo);
                }
                phones.close();

                /* In case only one number exists then make it as a telephone number right away */
                if (list_several_phones.size() == 1) {
                    recipient = displayName;
                    telephone = telNo;
                    rec.setText(recipient);

                } else {
                    /* In case several numbers exist then popup menu will roll down  */
                    PopupMenu popup = new PopupMenu(this, searchView);
                    MenuInflater menuInflater = popup.getMenuInflater();
                    menuInflater.inflate(R.menu.popup_menu, popup.getMenu());
                    // Removes any items the inflated menu resource added, so the popup lists only
                    // the contact's numbers.
                    popup.getMenu().clear();

                    for (int i = 0; i < list_several_phones.size(); i++) {
                        popup.getMenu().add(list_several_phones.get(i));
                    }

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // The item title is the phone number itself, so it is echoed and then
                            // stored as telephone. displayName is captured from the enclosing
                            // call.
                            Toast.makeText(Main.this, item.toString(), Toast.LENGTH_LONG).show();

                            recipient = displayName;
                            telephone = item.toString();
                            rec.setText(recipient);

                            return true;
                        }
                    });

                    popup.show();
                }
            }
        }


        else if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
        }


    }

    private String getContactsID(Intent intent) {
        // Queries the suggestion's data URI and reads the _ID column of the first row; the result
        // of moveToFirst is not checked.
        Cursor cur = getContentResolver().query(intent.getData(), null, null, null, null);
        cur.moveToFirst();
        int idx = cur.getColumnIndex(ContactsContract.Contacts._ID);
        String id = cur.getString(idx);
        cur.close();
        return id;
    }
    private String getContactsHasPhoneNumber(String contID) {
        // Looks up the contact row whose _id equals contID and returns its HAS_PHONE_NUMBER value
        // as a string.
        Cursor cur = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone._ID + " = ?", new String[]{contID}, null);
        cur.moveToFirst();
        int idx = cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
        String hasNumber = cur.getString(idx);
        cur.close();
        return hasNumber;
    }
    private String getContactsName(String contID) {
        // Same lookup as above, returning the contact's DISPLAY_NAME.
        Cursor cur = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone._ID + " = ?", new String[]{contID}, null);
        cur.moveToFirst();
        String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        cur.close();
        return name;
    }


        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
          getMenuInflater().inflate(R.menu.main, menu);
          return true;
        }


        @Override
        public boolean onOptionsItemSelected(MenuItem item) {

          int id = item.getItemId();
          // The settings item is consumed and nothing else happens.
          if (id == R.id.action_settings) {
               return true;
          }
          return super.onOptionsItemSelected(item);
        }
}
