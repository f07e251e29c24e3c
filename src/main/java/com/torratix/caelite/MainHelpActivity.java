/*
 * Shows a help screen in which tapping a heading expands or collapses the section under it.
 * onCreate sets up the toolbar with an Up arrow and colours the status bar on API 21 and later. It
 * also points two buttons at external web pages through ACTION_VIEW intents and makes links
 * tappable in two text views. It then reloads the saved premium status into the static field
 * PurchaseActivity.premiumStatus, which the purchase screen also uses, and hides the first heading
 * for premium users. Leaving by Up or Back finishes the activity with the same pair of slide
 * animations.
 */
package com.torratix.caelite;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.torratix.caelite.DataLayer.PreferencesManager;
import com.torratix.caelite.UserInterfaceLayer.Views.TypefaceSpan;

public class MainHelpActivity extends AppCompatActivity

{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // setContentView must run before any findViewById below, since every lookup resolves its
        // id against this inflated layout.
        setContentView(R.layout.activity_main_help);

        setSupportActionBar(findViewById(R.id.toolbar));
        // Clears the default title, which would otherwise be the activity label, before the styled
        // title replaces it.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SpannableString ss = new SpannableString("");
        // The typeface span covers ss from 0 to its length, so here it spans zero characters; the
        // custom font only reaches text that is passed to the SpannableString constructor before
        // this call.
        ss.setSpan(new TypefaceSpan(this, "museo-slab-500.ttf"), 0, ss.length(), 	Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(ss);


        // setStatusBarColor exists only from API 21 (LOLLIPOP), so older devices keep the default
        // bar; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the window to paint the status bar
        // in that colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimary));
        }


        // Opens an external page in whatever app handles the VIEW intent; CATEGORY_BROWSABLE
        // limits matching to activities that accept browsable links, and startActivity throws
        // ActivityNotFoundException if nothing matches.
        findViewById(R.id.fb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse("https://www.facebook.com/fceuseofenglish/")); // missing 'http://' will cause crashed
                startActivity(intent);
            }
        });

        // Same pattern as the button above, for a second external page.
        findViewById(R.id.twitter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse("https://twitter.com/FCEAcademy")); // missing 'http://' will cause crashed
                startActivity(intent);
            }
        });

        ((TextView)findViewById(R.id.hyperlink1)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView)findViewById(R.id.hyperlink5)).setMovementMethod(LinkMovementMethod.getInstance());

        //heading 0
        final TextView aHeading0 = findViewById(R.id.aheading0);
        // Both views are final so the anonymous listener can capture them; aHeading0 is also used
        // at the end of onCreate to hide it for premium users.
        final TextView acontent0 = findViewById(R.id.acontent0);

        aHeading0.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Toggle rule shared by every heading below: GONE becomes VISIBLE, and any other
                // state, including INVISIBLE, becomes GONE, so a collapsed section also gives up
                // its layout space.
                if(acontent0.getVisibility() == View.GONE)
                {
                    acontent0.setVisibility(View.VISIBLE);
                }
                else
                {
                    acontent0.setVisibility(View.GONE);
                }
            }
        });

        //heading 1
        TextView aHeading1 = findViewById(R.id.aheading1);
        // From heading 1 on, a heading controls a whole LinearLayout rather than a single
        // TextView, so every child of that section collapses together.
        final LinearLayout aHeading1Layout = findViewById(R.id.aheading1Layout);

        aHeading1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(aHeading1Layout.getVisibility() == View.GONE)
                {
                    aHeading1Layout.setVisibility(View.VISIBLE);
                }
                else
                {
                    aHeading1Layout.setVisibility(View.GONE);
                }
            }
        });

        //heading 2
        TextView aHeading2 = findViewById(R.id.aheading2);
        final LinearLayout aHeading2Layout = findViewById(R.id.aheading2Layout);

        aHeading2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(aHeading2Layout.getVisibility() == View.GONE)
                {
                    aHeading2Layout.setVisibility(View.VISIBLE);
                }
                else
                {
                    aHeading2Layout.setVisibility(View.GONE);
                }
            }
        });

        //heading 3
        TextView aHeading3 = findViewById(R.id.aheading3);
        final LinearLayout aHeading3Layout = findViewById(R.id.aheading3Layout);

        aHeading3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(aHeading3Layout.getVisibility() == View.GONE)
                {
                    aHeading3Layout.setVisibility(View.VISIBLE);
                }
                else
                {
                    aHeading3Layout.setVisibility(View.GONE);
                }
            }
        });

        //heading 4
        TextView aHeading4 = findViewById(R.id.aheading4);
        final LinearLayout aHeading4Layout = findViewById(R.id.aheading4Layout);

        aHeading4.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(aHeading4Layout.getVisibility() == View.GONE)
                {

                    aHeading4Layout.setVisibility(View.VISIBLE);
                }
                else
                {
                    aHeading4Layout.setVisibility(View.GONE);
                }
            }
        });
        // sub-heading 4 - 1
        TextView bHeading4_1 = findViewById(R.id.bheading4_1);
        // Sub-headings use the same toggle on their own layouts; heading 4's listener never
        // touches their state, so each keeps its own visibility between toggles of heading 4.
        final LinearLayout bHeading4_1_layout = findViewById(R.id.bheading4_1_layout);
        bHeading4_1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(bHeading4_1_layout.getVisibility() == View.GONE)
                {
                    bHeading4_1_layout.setVisibility(View.VISIBLE);
                }
                else
                {
                    bHeading4_1_layout.setVisibility(View.GONE);
                }
            }
        });


        // sub-heading 4 - 2
        TextView bHeading4_2 = findViewById(R.id.bheading4_2);
        final LinearLayout bHeading4_2_layout = findViewById(R.id.bheading4_2_layout);
        bHeading4_2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(bHeading4_2_layout.getVisibility() == View.GONE)
                {
                    bHeading4_2_layout.setVisibility(View.VISIBLE);
                }
                else
                {
                    bHeading4_2_layout.setVisibility(View.GONE);
                }
            }
        });

        // sub-heading 4 - 3
        TextView bHeading4_3 = findViewById(R.id.bheading4_3);
        final LinearLayout bHeading4_3_layout = findViewById(R.id.bheading4_3_layout);
        bHeading4_3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(bHeading4_3_layout.getVisibility() == View.GONE)
                {
                    bHeading4_3_layout.setVisibility(View.VISIBLE);
                }
                else
                {
                    bHeading4_3_layout.setVisibility(View.GONE);
                }
            }
        });
        // sub-heading 4 - 4
        TextView bHeading4_4 = findViewById(R.id.bheading4_4);
        final LinearLayout bHeading4_4_layout = findViewById(R.id.bheading4_4_layout);
        bHeading4_4.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(bHeading4_4_layout.getVisibility() == View.GONE)
                {
                    bHeading4_4_layout.setVisibility(View.VISIBLE);
                }
                else
                {
                    bHeading4_4_layout.setVisibility(View.GONE);
                }
            }
        });

        //heading 6
        TextView aHeading6 = findViewById(R.id.aheading6);
        // Heading 6 follows the same GONE/VISIBLE toggle.
        final LinearLayout aHeading6Layout = findViewById(R.id.aheading6Layout);

        aHeading6.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(aHeading6Layout.getVisibility() == View.GONE)
                {
                    aHeading6Layout.setVisibility(View.VISIBLE);
                }
                else
                {
                    aHeading6Layout.setVisibility(View.GONE);
                }
            }
        });
        //heading 7
        TextView aHeading7 = findViewById(R.id.aheading7);
        final LinearLayout aHeading7Layout = findViewById(R.id.aheading7Layout);

        aHeading7.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(aHeading7Layout.getVisibility() == View.GONE)
                {
                    aHeading7Layout.setVisibility(View.VISIBLE);
                }
                else
                {
                    aHeading7Layout.setVisibility(View.GONE);
                }


            }
        });

        // Refreshes the static PurchaseActivity.premiumStatus from stored preferences each time
        // this screen is created, so any in-memory value is replaced by the saved one.
        PurchaseActivity.premiumStatus = PreferencesManager.getInstance(this).getPremiumStatus();

        // Any positive status counts as premium, e.g. the 2 saved after a partner code of type
        // "100"; only heading 0 and the top line are hidden, and acontent0 keeps whatever
        // visibility it already has.
        if(PurchaseActivity.premiumStatus > 0) {
            aHeading0.setVisibility(View.GONE);
            findViewById(R.id.topLine).setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up arrow: overridePendingTransition must follow finish for the slide animation to apply
        // to this exit; the superclass result is still returned.
        if (item.getItemId() == android.R.id.home) {

            finish();
            overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);

        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Replaces the default back handling entirely: super.onBackPressed is not called, so the
     * activity ends through finish alone.
     */
    @Override
    public void onBackPressed() {

        // Uses the same slide animations as the Up button, set right after finish.
        finish();
        this.overridePendingTransition(R.anim.left_to_right,
                R.anim.right_to_left);


    }
}
