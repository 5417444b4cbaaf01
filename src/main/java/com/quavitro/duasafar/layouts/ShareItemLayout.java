/*
 * A compound row with a text label and one button, both filled from XML attributes. Tapping the
 * button opens the app's store page, an email compose screen or a share chooser. Which of these
 * runs depends on the button's current label, compared against string resources. The click
 * listener is attached only when the button label attribute is present.
 */
package com.quavitro.duasafar.layouts;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavitro.duasafar.R;
import com.quavitro.duasafar.helpers.LogManager;

public class ShareItemLayout extends LinearLayout
{
/**
 * Kept for the click listener and the three intent methods, which run after construction.
 */
Context context;
    public ShareItemLayout(final Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_custom_share_item, this);

        // Only attributes actually set in XML are visited, because getIndexCount/getIndex skip
        // unset ones.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShareItemLayout);
        final int N = a.getIndexCount();

        TextView txtText = findViewById(R.id.txtShareItemText);
        Button btn = findViewById(R.id.btnShareItem);

        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);

            switch (attr) {
                case R.styleable.ShareItemLayout_shareItemText:
                    txtText.setText(a.getString(attr));
                    break;

                // This is the only place the listener is attached, so a row declared without
                // shareItemBtnText has a button that does nothing when tapped.
                case R.styleable.ShareItemLayout_shareItemBtnText:
                    btn.setText(a.getString(attr));
                    //setting listener to the button
                    btn.setOnClickListener(listener);
                    break;
            }
        }
        // The TypedArray must be recycled once read; no attribute can be read from it after this
        // line.
        a.recycle();
    }

    View.OnClickListener listener = new OnClickListener() {
        @Override
        public void onClick(View v)
        {
            Button btn = (Button) v;
            String btnText = btn.getText().toString();
            // The action is chosen by the visible label, so the XML label must equal one of these
            // three string resources exactly. A label matching none of them makes the tap a no-op.
            if(btnText.equals(context.getString(R.string.btnTextRate)))
            {
                giveRating();
            }
            else if(btnText.equals(context.getString(R.string.btnTextShare)))
            {
                share();
            }
            else if(btnText.equals(context.getString(R.string.btnTextFeedBack)))
            {
                email();
            }
        }
    };

    protected void giveRating()
    {
        final String appPackageName = getResources().getString(R.string.app_package_name);
        final Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
        // NO_HISTORY keeps the store screen out of the back stack once the user leaves it.
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        try
        {
            context.startActivity(marketIntent);
        } catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(context, context.getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
        }

    }


    protected void email()
    {
        String myEmailID = context.getString(R.string.my_email);
        String subject = context.getString(R.string.email_subject);

        // With the subject "Dua help", Uri.encode turns the space into %20, giving
        // mailto:<address>?subject=Dua%20help&body=.
        String encodedUriString = "mailto:" + myEmailID + "?subject=" + Uri.encode(subject) + "&body="+ Uri.encode("");

        LogManager.i("share item", encodedUriString);

        // ACTION_SENDTO with a mailto URI offers only apps that handle that scheme.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(encodedUriString));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        try
        {
            context.startActivity(intent);
        } catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(context, context.getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
        }
    }

    protected void share()
    {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        String shareSubject = context.getString(R.string.share_subject);
        String shareBody = context.getString(R.string.share_body);

        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

        // The chooser lets the user pick any app accepting text/plain, with the subject and body
        // as extras.
        context.startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }
}
