/*
 * Main screen that, on first start, copies a bundled SQLite price database into app storage and
 * opens it read-only in a static field that payGemsActivity also reads. It also restores the last
 * chosen currency from shared preferences. The buy button passes the gem count and a price column
 * name to payGemsActivity, showing an interstitial ad first when one is loaded; in that case the
 * ad callbacks start that screen from the shared myIntent. Three other buttons open reward
 * screens, and on return from them the ad may show, but with myIntent cleared. While the screen is
 * resumed, a Handler loop fades the gem field's hint colour.
 */
package org.soltaria.gems_cq;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HauptActivity extends AppCompatActivity {
    static final String TAG = ">>>> HauptActivity";

    EditText     edit_gems_count;
    RadioGroup   currency_selector;
    Button       button_buy;
    Button       button_get_gold;
    Button       button_get_tokens;
    Button       button_get_elixir;
    Button       button_about;
    Button       button_share;
    /**
     * Set by button taps and read by the ad callbacks in loadAd: when an ad is dismissed or fails
     * to show, a non-null value starts the price screen, so onActivityResult clears it.
     */
    Intent       myIntent;
    Handler      timingHandler;
    Runnable     timingCode;
    /**
     * Step index for the hint fade, which timingCode keeps between 0 and 40.
     */
    int          color_hint_counter;
    String[]     assetsDir;
    /**
     * Holds the saved radio button text, or "NONE" when nothing is saved; the buy click and text
     * listeners test for that exact sentinel.
     */
    String       last_selected_currency;

    static public final String baseName       = "gems_cc.db";
    final               String assetsBaseName = "gems_cc.sqlite";

    public static final String shared_prefered_currency = "Currency";
    SharedPreferences          sharedpreferences;
    SharedPreferences.Editor   editor;
    public static final String MyPREFERENCES            = "MyPrefs";
    /**
     * The two request codes let onActivityResult tell the price screen (BUY) from the reward
     * screens (WIN); only a return from a WIN screen may show an ad.
     */
    public static final int    REQUEST_CODE_BUY         = 142;
    public static final int    REQUEST_CODE_WIN         = 144;
    /**
     * Shared with payGemsActivity, which queries it directly. It stays null if the copy or the
     * open failed, and it is closed only when a later onCreate reopens it.
     */
    public static       SQLiteDatabase database;
    private             InterstitialAd mInterstitialAd;
    private AdView mAdView;
    private String AD_UNIT_ID;

    Intent sharingIntent;

    /**
     * Copies only when the target file is missing, so an existing copy is reused unchanged. An
     * IOException from the asset or the write propagates to onCreate, which prints it and carries
     * on with database possibly still null.
     */
    private void copyAndOpenDatabase ()  throws IOException {
        File appDB = getFilesDir();
        File dbFile      = new File(appDB, baseName);
        if ( dbFile.exists() ) {
            Log.d(TAG, "DB file already exists!");
        } else {
            // Written to a temporary file first and renamed when complete, so a copy cut short
            // never leaves a partial database under baseName.
            File tmpFile = new File(appDB, baseName + ".tmp");
            try (InputStream mInput = getAssets().open(assetsBaseName);
                 OutputStream mOutput = new FileOutputStream(tmpFile)) {
                // Copies in 5120-byte chunks; read returns -1 at end of stream, and the loop also
                // stops on a 0-byte read.
                byte[] mBuffer = new byte[5 * 1024];
                int mLength;
                while ((mLength = mInput.read(mBuffer)) > 0) {
                    mOutput.write(mBuffer, 0, mLength);
                }
                mOutput.flush();
            }
            tmpFile.renameTo(dbFile);
        }
        // A connection left by an earlier instance of this screen is closed before the new one.
        if ( database != null ) {
            database.close();
            database = null;
        }
        try {
            // Opened read-only, since nothing in the app writes to it. If the open fails the field
            // stays null, which both the offer listing below and payGemsActivity check.
            database = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
            Log.i(TAG, "successfully opened database " + baseName);
        } catch ( SQLiteException ex ) {
            Log.w(TAG, "could not open database " + baseName + " - " + ex.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_haupt);
        // Must be read before loadAd() below, which passes AD_UNIT_ID to the loader.
        AD_UNIT_ID = getString(R.string.interstitial_id);
        mAdView = findViewById(R.id.adViewHaupt);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        loadAd();
        currency_selector = findViewById(R.id.radioCurrency);
        button_buy        = findViewById(R.id.button_buy_some);
        button_get_gold   = findViewById(R.id.button_win_gold);
        button_get_tokens = findViewById(R.id.button_get_tokens);
        button_get_elixir = findViewById(R.id.button_get_elixir);
        button_about      = findViewById(R.id.button_about);
        edit_gems_count   = findViewById(R.id.editTextNumber_money);
        button_share      = findViewById(R.id.button_share);

        timingHandler = new Handler();
        color_hint_counter = 0;


        // Maps the saved currency text to the price column used in SQL: "EUR" becomes Price_EUR.
        // Any other value, including "NONE", maps to null.
        Map<String,String> currency_map = new HashMap<String,String>();
        currency_map.put("USD", "Price_USD");
        currency_map.put("EUR", "Price_EUR");

        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        last_selected_currency = sharedpreferences.getString(shared_prefered_currency, "NONE");

        // Runs before the change listener is attached, so restoring the check neither re-saves the
        // preference nor touches the buy button. Restoring works only if the buttons' text is
        // exactly "EUR" or "USD", because the listener saves that text.
        switch( last_selected_currency ) {
            case "EUR":
                currency_selector.check(R.id.radioButtonEUR);
                break;
            case "USD":
                currency_selector.check(R.id.radioButtonUSD);
                break;
            default:
                currency_selector.clearCheck();
                Log.d(TAG, "radioButton INVALID: " + last_selected_currency);
                break;
        }

        sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "Hey! Clever tool for Clash Quest: http://play.google.com/store/apps/details?id=org.soltaria.gems_cq");
        sharingIntent.setType("text/plain");

        currency_selector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                  @Override
                  public void onCheckedChanged(RadioGroup group, int checkedId) {
                      // checkedId is the RadioButton selected
                      Button radioButton = group.findViewById(checkedId);
                      Log.d(TAG, "radioButton changed: " + radioButton.getText());
                      // Saves the button's own text, which is what the switch above matches on the
                      // next start.
                      editor.putString(shared_prefered_currency, radioButton.getText().toString());
                      editor.apply();
                      last_selected_currency = radioButton.getText().toString();

                      String gems_text = edit_gems_count.getText().toString();
                      // This only ever enables the button; an empty or "0" count leaves it in
                      // whatever state it was.
                      if (gems_text.length() > 0 && Integer.parseInt(gems_text) != 0 ) {
                          button_buy.setClickable(true);
                          button_buy.setEnabled(true);
                      }
                  }
              });

              button_get_gold.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      myIntent = new Intent(HauptActivity.this, getGoldActivity.class);
                      startActivityForResult(myIntent, REQUEST_CODE_WIN );
                  }
              });

              button_get_tokens.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      myIntent = new Intent(HauptActivity.this, getTokensActivity.class);
                      startActivityForResult(myIntent, REQUEST_CODE_WIN );
                  }
              });

              button_get_elixir.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      myIntent = new Intent(HauptActivity.this, getElixirActivity.class);
                      startActivityForResult(myIntent, REQUEST_CODE_WIN);
                  }
              });

              button_buy.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      if ( last_selected_currency.equals("NONE") ) {
                          Toast.makeText( HauptActivity.this, "Select currency first!", Toast.LENGTH_LONG).show();
                      } else {
                          myIntent = new Intent(HauptActivity.this, payGemsActivity.class);
                          // The gem count goes as raw text for payGemsActivity to parse; the
                          // currency goes as a column name, e.g. "USD" becomes Price_USD.
                          myIntent.putExtra("Gems_wish", edit_gems_count.getText().toString());
                          myIntent.putExtra("Currency" , currency_map.get(last_selected_currency));
                          if (mInterstitialAd != null) {
                              // The price screen is not started here: the
                              // FullScreenContentCallback set in loadAd starts it from myIntent
                              // once the ad is dismissed or fails to show.
                              mInterstitialAd.show(HauptActivity.this);
                          } else {
                              Log.d("TAG", "The interstitial wasn't loaded yet.");
                              //AD was not download, Go ahead
                              startActivityForResult(myIntent, REQUEST_CODE_BUY);
                          }
                      }
                  }
              });

              button_about.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      FragmentManager fm = getSupportFragmentManager();
                      AboutScrollingFragment aboutFragment = new AboutScrollingFragment();
                      aboutFragment.show(fm, "eTAG");
                  }
              });

              button_share.setOnClickListener(new View.OnClickListener() {
                  public void onClick(View v)  {
                      Intent shareIntent = Intent.createChooser(sharingIntent, null);
                      startActivity(shareIntent);
                  }
                }
              );


              // Set before the watcher is attached, so this initial "1" does not run
              // onTextChanged.
              edit_gems_count.setText("1");
              edit_gems_count.addTextChangedListener(new TextWatcher() {
                  public void afterTextChanged(Editable s) {}
                  public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                  // Non-empty text enables the buy button only once a currency is chosen; empty
                  // text always disables it.
                  public void onTextChanged(CharSequence s, int start, int before, int count) {
                      if( s.length() > 0) {
                          if ( !last_selected_currency.equals("NONE") ) {
                              button_buy.setClickable(true);
                              button_buy.setEnabled(true);
                          }
                      } else {
                          button_buy.setClickable(false);
                          button_buy.setEnabled(false);
                      }
                  }
              });
              try {
                  assetsDir = getAssets().list("");
              } catch (IOException e) {
                  e.printStackTrace();
              }

              try {
                  // Must run before the offer listing below, which needs database to be open.
                  copyAndOpenDatabase();
              } catch (IOException e) {
                  e.printStackTrace();
              }


            // Runs only when the database is open and the saved currency maps to a price column.
            // It lists offers of at least 200 gems and only logs the result.
            if ( database != null && currency_map.get(last_selected_currency) != null) {
                String mQuery;
                mQuery = "SELECT Offer as OFFER_NAME, " +
                        currency_map.get(last_selected_currency) + " as PRICE, Gems as GEMS_PACKET" +
                        " from offers_money WHERE GEMS_PACKET >=" + "200";
                Log.v(TAG, "   Query Price: " + mQuery);

                List<String> offers_list = new ArrayList<String>();
                offers_list.add("Please select one");

                // Keyed by price, so when two offers share a price only the later row's name is
                // kept.
                ArrayMap<Integer,String> offers_map = new ArrayMap<Integer,String>();

                Cursor cursor_Price = database.rawQuery(mQuery, null);
                if (cursor_Price.moveToFirst()) {
                    do {
                        String row_offer = cursor_Price.getString(cursor_Price.getColumnIndex("OFFER_NAME"));
                        Integer row_gems = cursor_Price.getInt(cursor_Price.getColumnIndex("GEMS_PACKET"));
                        Integer row_price = cursor_Price.getInt(cursor_Price.getColumnIndex("PRICE"));
                        Log.v(TAG,"   wiersz: " + row_offer + "gemsCount : " + row_gems);
                        offers_list.add("Offer: " + row_offer + " gemsCount: " + row_gems + " @ " + row_price);
                        offers_map.put(row_price,row_offer + " " + row_gems);
                    } while (cursor_Price.moveToNext());
                }
                Log.d(TAG, "::: " + offers_list.toString() );

                cursor_Price.close();
            } else {
                Log.d(TAG, "::: No currency selected");
            }

            timingCode = new Runnable()  {
                @Override
                public void run() {
                    // Alpha falls by 5 per step, from 255 at counter 0 to 55 at counter 40, then
                    // resets. At one step per 50 ms, a full fade of 41 steps takes about 2
                    // seconds.
                    edit_gems_count.setHintTextColor(Color.argb(255 - color_hint_counter*5, 0x30,0xF8,0xE1));
                    color_hint_counter++;
                    if ( color_hint_counter > 40 ) {
                        color_hint_counter = 0;
                    }
                    // Re-posts itself, so the loop keeps running until onPause removes it.
                    timingHandler.postDelayed(this, 50);
                }
            };

    }

    protected void onResume() {
        super.onResume();
        // timingCode is created at the end of onCreate, so it exists before the first onResume
        // posts it.
        timingHandler.post(timingCode);
    }

    protected void onPause() {
        // Removing the callback stops the self-reposting loop; onResume restarts it with the
        // counter where it stopped.
        timingHandler.removeCallbacks(timingCode);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setResult(RESULT_OK, new Intent());
    }

    /**
     * Starts an asynchronous load. mInterstitialAd stays null until onAdLoaded runs, so a buy tap
     * before then goes straight to the price screen.
     */
    public void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        
        InterstitialAd.load(this, AD_UNIT_ID, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd )
                    {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        HauptActivity.this.mInterstitialAd = interstitialAd;
                        Log.i(TAG, "The ad  - onAdLoaded");
                        interstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Set the ad reference to null so you don't show the ad a second time.
                                        HauptActivity.this.mInterstitialAd = null;
                                        Log.d(TAG, "The ad was dismissed.");
                                        // Each dismissal starts loading a fresh ad, because the
                                        // reference to the shown one was dropped just above.
                                        loadAd();
                                        // myIntent is null when the ad was shown on return from a
                                        // reward screen, so only a pending buy tap opens the price
                                        // screen here.
                                        if ( myIntent != null ) {
                                            startActivityForResult(myIntent, REQUEST_CODE_BUY);
                                        }
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // Set the ad reference to null so you don't show the ad a second time.
                                        HauptActivity.this.mInterstitialAd = null;
                                        Log.d(TAG, "The ad failed to show.");
                                        loadAd();
                                        // As on dismissal, a buy tap still opens the price table.
                                        if ( myIntent != null ) {
                                            startActivityForResult(myIntent, REQUEST_CODE_BUY);
                                        }
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Called when ad is shown.
                                        Log.d(TAG, "The ad was shown.");
                                    }
                                });

                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.i(TAG, loadAdError.getMessage());
                        // Handle the error
                        HauptActivity.this.mInterstitialAd = null;

                        String error =
                                String.format(
                                        "domain: %s, code: %d, message: %s",
                                        loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
                        Log.d(TAG,"onAdFailedToLoad() with error: " + error);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult( requestCode, resultCode, data );

        if ( requestCode == REQUEST_CODE_BUY ) {
            Log.i(TAG, "Back from Intent REQUEST_CODE_BUY");
        }

        if ( requestCode == REQUEST_CODE_WIN ) {
            // Cleared before showing the ad so that its dismissal callback does not open the price
            // screen.
            myIntent = null;
            if ( mInterstitialAd != null ) {
                mInterstitialAd.show(HauptActivity.this);
            }
            Log.i(TAG, "Back from Intent REQUEST_CODE_WIN");
        }
        // Cleared for every request code, so a later ad dismissal never reuses a stale intent.
        myIntent = null;

    }


}
