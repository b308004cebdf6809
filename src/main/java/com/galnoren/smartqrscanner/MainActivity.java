/*
 * Main screen of a QR scanner. A button starts the ZXing scanner, and the decoded text comes back
 * through onActivityResult. That text is shown in resultView, stored with a random id and a
 * timestamp, and then the whole history is reread into textList. textList is shared state:
 * GetDataFromDatabase clears and refills it, and HistoryAdapter draws from the same list, so each
 * refill ends with notifyDataSetChanged. The top result and every history row offer copy, web
 * search and share, and each row also has a delete button that removes its stored row by id and
 * reloads the list.
 */
package com.galnoren.smartqrscanner;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Random;

public class MainActivity extends AppCompatActivity {
    TextView resultView;
    ListView historyListView;
    private IntentIntegrator qrScan;
    ArrayList<QRModel> textList = new ArrayList<>();
    DatabaseOperations dbo;
    HistoryAdapter historyAdapter;
    QRModel qrModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        resultView = findViewById(R.id.resultText_id);
        resultView.setLinkTextColor(ContextCompat.getColor(this, R.color.link_color));
        historyListView = findViewById(R.id.historyList_id);
        // Scanner settings: no beep, camera 0, locked orientation; initiateScan later launches the
        // scanner and its answer arrives in onActivityResult.
        qrScan = new IntentIntegrator(this);
        qrScan.setBeepEnabled(false);
        qrScan.setCameraId(0);
        qrScan.setOrientationLocked(true);
        dbo = new DatabaseOperations(this);
        // The adapter holds this same textList object, so the list on screen changes whenever
        // GetDataFromDatabase refills textList and notifies.
        historyAdapter = new HistoryAdapter(this, textList);
        historyListView.setAdapter(historyAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads on every start, so the list and the top result match the stored rows after
        // coming back from the scanner or another app.
        GetDataFromDatabase();
    }

    public void ScanCode(View v) {
        AddBounceAnimation(v);
        qrScan.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null when the request code is not the scanner's, and such
        // results fall through to super.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode,
                resultCode, intent);
        if (result != null) {
            // no contents means the scan was cancelled
            if (result.getContents() == null) {
                Toast.makeText(this, "Cancelled", Toast.LENGTH_SHORT)
                        .show();
            } else {
                resultView.setText(result.getContents());
                Linkify.addLinks(resultView, Linkify.WEB_URLS);
                AddToDatabase(result.getContents());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    public void AddToDatabase(String text) {
        // The id is random and not taken from the text, so scanning the same code twice stores two
        // rows that can be deleted one at a time.
        dbo.AddData(dbo, text, GenerateRandomId(), GetDateString());
        GetDataFromDatabase();

    }

    public void DeleteFromDatabase(String id) {
        dbo.DeleteData(dbo, id);
        // The reload waits 300 ms on a Handler of the calling UI thread; the delete listener
        // starts a bounce on the pressed button right after this call, so the row stays on screen
        // while that animation begins.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                GetDataFromDatabase();
            }
        }, 300);
    }

    public void GetDataFromDatabase() {
        Cursor cursor = dbo.GetData(dbo);
        // Rebuilt from scratch on every call, so rows never pile up across reloads; with an empty
        // table moveToFirst is false and the list stays empty.
        textList.clear();
        if (cursor.moveToFirst()) {
            do {
                // Indices 0, 1, 2 follow the projection text, id, date in GetData and go to
                // QRModel in that order.
                qrModel = new QRModel(cursor.getString(0), cursor.getString(1), cursor.getString(2));
                textList.add(qrModel);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // Reversing puts the last row the cursor returned at index 0, which the list shows first
        // and resultView displays below.
        Collections.reverse(textList);
        historyAdapter.notifyDataSetChanged();
        // With no rows, resultView keeps whatever text it already shows.
        if (textList.size() != 0) {
            resultView.setText(textList.get(0).getText());
            Linkify.addLinks(resultView, Linkify.WEB_URLS);
        }

    }

    /**
     * Builds an id of 16 characters with codes 32 to 127, so that two scans practically never
     * share one and DeleteData removes the pressed row alone.
     */
    public String GenerateRandomId() {
        Random r = new Random();
        StringBuilder sb = new StringBuilder();
        int idLength = 16;
        for (int i = 0; i < idLength; i++)
            sb.append((char) (r.nextInt(96) + 32));
        return sb.toString();
    }

    /**
     * Formats the current local time as day/month/year, two spaces, then hours:minutes, with each
     * part except the year padded to two digits; getMonth counts from 0 and getYear from 1900,
     * hence the +1 and +1900, and any exception yields "NA".
     */
    public String GetDateString() {
        try {
            Date date = new Date();
            int day = date.getDate();
            int month = date.getMonth() + 1;
            int year = date.getYear() + 1900;
            int hours = date.getHours();
            int mins = date.getMinutes();
            // Example: day 7, month index 2, hour 9 and minute 5 give "07/03/" followed by the
            // year, two spaces and "09:05".
            return getTwoDigit("" + day) + "/" + getTwoDigit("" + month) + "/" + year + "  " + getTwoDigit("" + hours) + ":" + getTwoDigit("" + mins);
        } catch (Exception e) {
            return "NA";
        }
    }

    public void CopyText(View v) {
        AddBounceAnimation(v);
        // Nothing happens when the shown text is empty or only whitespace; the copied text itself
        // is not trimmed.
        if (!resultView.getText().toString().trim().equals("")) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("simple text", resultView.getText().toString());
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, "Copied", Toast.LENGTH_SHORT).show();
        }

    }

    public void SearchText(View v) {
        AddBounceAnimation(v);
        if (!resultView.getText().toString().trim().equals("")) {
            // Uri.encode percent-escapes the text, so a space becomes %20 and the whole scan stays
            // one query after #q=.
            String url = "http://www.google.com/#q=" + Uri.encode(resultView.getText().toString());
            Uri uri = Uri.parse(url);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    public void ShareText(View v) {
        AddBounceAnimation(v);
        if (!resultView.getText().toString().trim().equals("")) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, resultView.getText().toString());
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        }
    }

    /**
     * Pads a one-character string with a leading 0: "7" becomes "07", while "12" is returned as it
     * is.
     */
    public String getTwoDigit(String number) {
        if (number.length() < 2) {
            return "0" + number;
        } else
            return number;
    }

    /**
     * Draws one history row per QRModel in textList; getView inflates history_list_item itself, so
     * the 0 given as the resource id is not used for layout here.
     */
    public class HistoryAdapter extends ArrayAdapter<QRModel> {
        public HistoryAdapter(Context context, ArrayList<QRModel> scans) {
            super(context, 0, scans);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            final QRModel model = getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.history_list_item, parent, false);
            }
            // Lookup view for data population

            TextView resultText = convertView.findViewById(R.id.resultTextItem_id);
            TextView dateText = convertView.findViewById(R.id.datelistitem_id);
            CircleImageView copyButton = convertView.findViewById(R.id.copylistitem_id);
            CircleImageView searchButton = convertView.findViewById(R.id.searchlistitem_id);
            CircleImageView shareButton = convertView.findViewById(R.id.sharelistitem_id);
            CircleImageView deleteButton = convertView.findViewById(R.id.deletelistitem_id);
            resultText.setText(model.getText());
            resultText.setLinkTextColor(ContextCompat.getColor(getContext(), R.color.link_color));
            Linkify.addLinks(resultText, Linkify.WEB_URLS);
            dateText.setText(model.getDate());
            // Listeners are set again on every call because convertView may be a recycled row that
            // still carries listeners for another item; each listener captures this position's
            // model.
            copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddBounceAnimation(v);
                    // getSystemService and startActivity resolve to the enclosing MainActivity,
                    // since HistoryAdapter is an inner class.
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("simple text", model.getText());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getContext(), "Copied", Toast.LENGTH_SHORT).show();
                }
            });
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddBounceAnimation(v);
                    String url = "http://www.google.com/#q=" + Uri.encode(model.getText());
                    Uri uri = Uri.parse(url);
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
            });
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddBounceAnimation(v);
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, model.getText());
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes by this row's random id, so only this scan goes even when another
                    // row holds the same text.
                    DeleteFromDatabase(model.getId());
                    AddBounceAnimation(v);
                }
            });
            // Return the completed view to render on screen
            return convertView;
        }
    }

    public void AddBounceAnimation(View view) {
        final Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.bounce);
        // A new interpolator with amplitude 0.2 and frequency 20 replaces the one from the bounce
        // resource, giving a fast, quickly damped wobble.
        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
        myAnim.setInterpolator(interpolator);
        view.startAnimation(myAnim);
    }

    public void AddFadeAnimation(View view) {
        final Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        view.startAnimation(myAnim);
    }
}
