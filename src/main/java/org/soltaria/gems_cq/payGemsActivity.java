/*
 * Price screen started by HauptActivity: it reads the wished gem count and a price column name
 * from the Intent extras, then queries the static HauptActivity.database for offers with at least
 * that many gems. The query runs in a Runnable posted to a main-thread Handler, so it runs after
 * onCreate returns. If the database is not open, it shows a toast and finishes instead. BuildTable
 * writes one header row into one TableLayout and one row per offer into another.
 */
package org.soltaria.gems_cq;

import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class payGemsActivity extends AppCompatActivity {
   static final String TAG = ">>>> payGemsActivity";
   private  AdView mAdView;
   TableLayout table_body_win;
   /**
    * Price column name such as "Price_EUR", used both in the SQL and as the header text of the
    * second column.
    */
   String currency;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_pay_gems);
      mAdView = findViewById(R.id.adViewBuy);
      AdRequest adRequest = new AdRequest.Builder().build();
      mAdView.loadAd(adRequest);

      Intent new_intent = getIntent();
      // The extra is the raw text of the main screen's gem field. For example, "500" gives WHERE
      // GEMS_PACKET >=500, and the default "1" lists every offer with at least 1 gem.
      int gems_wish = Integer.parseInt(new_intent.getStringExtra("Gems_wish"));
      currency = new_intent.getStringExtra("Currency");

      final Handler mHandler = new Handler();
      mHandler.post(new Runnable() {
         @Override
         public void run() {
            String mQuery;
            mQuery = "SELECT Offer as OFFER_NAME, " + currency +
                    " as PRICE, Gems as GEMS_PACKET" +
                    " from offers_money WHERE GEMS_PACKET >=" + gems_wish;
            Log.v(TAG, "   Query Price: " + mQuery);
            // Null when the main screen could not open the database, or when this screen is
            // restored in a new process that has not opened it yet: back to the main screen.
            if ( HauptActivity.database == null ) {
               Toast.makeText(payGemsActivity.this, "Prices not available!", Toast.LENGTH_LONG).show();
               finish();
               return;
            }
            Cursor cursor_Price = HauptActivity.database.rawQuery(mQuery, null);
            // The cursor is closed only after BuildTable has copied each value into views.
            BuildTable( cursor_Price );
            cursor_Price.close();
         }
      });
   }

   /**
    * The header row is added before the cursor is read, so an empty result shows only the column
    * titles.
    */
   private void BuildTable(Cursor cursor_mObject) {
      table_body_win = findViewById(R.id.table_header_buy);
      TableRow tableRow = (TableRow) LayoutInflater.from(this).inflate(R.layout.table_win_layout, null, false);
      TextView col1     = tableRow.findViewById(R.id.col1);
      col1.setText("PACKET");
      TextView col2     = tableRow.findViewById(R.id.col2);
      col2.setText(String.valueOf(currency));
      TextView col3     = tableRow.findViewById(R.id.col3);
      col3.setText("GEMS");
      tableRow.setBackgroundColor(Color.LTGRAY);
      table_body_win.addView(tableRow);

      // table_body_win is repointed from the header table to the body table, and the rows below go
      // there.
      table_body_win = findViewById(R.id.table_body_buy);
      table_body_win.setStretchAllColumns(true);

      try {
         if ( cursor_mObject.getCount() > 0 ) {
            if ( cursor_mObject.moveToFirst() ) {
               do {
                  tableRow = (TableRow) LayoutInflater.from(this).inflate(R.layout.table_win_layout, null, false);
                  tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                  String OFFER_NAME = cursor_mObject.getString(cursor_mObject.getColumnIndex("OFFER_NAME"));
                  // Read as a string, so the price is shown as the text the column yields.
                  String PRICE = cursor_mObject.getString(cursor_mObject.getColumnIndex("PRICE"));
                  int GEMS_PACKET = cursor_mObject.getInt(cursor_mObject.getColumnIndex("GEMS_PACKET"));

                  col1 = tableRow.findViewById(R.id.col1);
                  col1.setText(OFFER_NAME);
                  col2 = tableRow.findViewById(R.id.col2);
                  col2.setText(PRICE);
                  col3 = tableRow.findViewById(R.id.col3);
                  col3.setText(String.valueOf(GEMS_PACKET));
                  table_body_win.addView(tableRow);
               } while ( cursor_mObject.moveToNext() );
            }
         }
      } catch ( SQLException mSQLException ) {
         Log.v(TAG, " BuildTable()  mSQLException !!!");
         // Logs and rethrows, so the failure still propagates out of the posted Runnable.
         throw mSQLException;
      }
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // The result code is REQUEST_CODE_BUY; HauptActivity's onActivityResult checks only the
      // request code, so it does not depend on this value.
      setResult(HauptActivity.REQUEST_CODE_BUY, new Intent());
   }
}
