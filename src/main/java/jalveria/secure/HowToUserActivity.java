/*
 * Shows a three-page swipe tutorial and records that it is done. onCreate builds a list of
 * TutorialPage values. TutorialPagerAdapter turns each one into a TutorialFragment, and the
 * fragment draws the page from its arguments bundle. A page-change listener updates the indicator
 * dots and the finish button. The finish button, the skip button and the back key all go through
 * finishTutorial, which saves the Start_Tutorial flag before leaving the screen.
 */
package jalveria.secure;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class HowToUserActivity extends AppCompatActivity {
    /**
     * Pages in display order. The adapter reads both the page count and each page from this list,
     * so the list must be filled before the adapter is set in onCreate.
     */
    List<TutorialPage> tutorialPages;
    private TutorialPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * Page dots fill up as the user moves forward: on page n, the first n+1 dots are visible.
     */
    private ImageView firstIndicator,secondIndicator,thirdIndicator;
    private Button goItButton;
    /**
     * Stores Start_Tutorial as true in the Application preferences, then leaves. commit() writes
     * synchronously, so the flag is saved before the screen closes. super.onBackPressed() is
     * called instead of onBackPressed(), because the override calls back into this method and
     * would recurse.
     */
    private void finishTutorial(){
        //Finish Tutorial
        SharedPreferences.Editor editor = getSharedPreferences ("Application", MODE_PRIVATE).edit();
        editor.putBoolean ("Start_Tutorial", true);
        editor.commit();
        super.onBackPressed();
    }
    /**
     * Wraps the base context with LocaleWrapper before any resources are resolved, so the strings
     * loaded in onCreate follow its locale.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext (LocaleWrapper.wrap (base));
    }
    /**
     * Reads myTheme from the Application preferences on every call and overlays the matching style
     * on the base theme. The force flag is true, so the style's attributes replace the base ones.
     * The fallback value "null" matches no case, so an unset preference takes the default branch
     * and the base theme is returned unchanged.
     */
    @Override
    public Resources.Theme getTheme() {

        Resources.Theme theme = super.getTheme();
        SharedPreferences prefs = getSharedPreferences ("Application", Context.MODE_PRIVATE);
        int style = R.style.default_style;
        String themeName = prefs.getString ("myTheme", "null");

        switch (themeName) {
            case "default":
                style = R.style.default_style;
                break;
            case "green":
                style = R.style.green;
                break;
            case "yellow":
                style = R.style.yellow;
                break;
            case "red":
                style = R.style.red;
                break;
            case "dark":
                style = R.style.dark;
                break;
            default:
                // Unset or unknown theme keeps the base theme
                return theme;

        }
        theme.applyStyle(style, true);
        return theme;
    }
    /**
     * Back acts like skip and also records the tutorial as finished.
     */
    @Override
    public void onBackPressed() {
        finishTutorial();
    }
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // has been set.
        requestWindowFeature (Window.FEATURE_NO_TITLE);
        this.getWindow ().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Panel
        setContentView (R.layout.activity_how_to_user);

        //Indicators
        firstIndicator = findViewById (R.id.ib1);
        firstIndicator.setVisibility (View.VISIBLE);

        secondIndicator = findViewById (R.id.ib2);
        thirdIndicator = findViewById (R.id.ib3);
        goItButton = findViewById (R.id.go_it);
        // Hidden at first, since the tutorial opens on page 0; onPageSelected shows it only on the
        // last page.
        goItButton.setVisibility (View.INVISIBLE);
        goItButton.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View view) {
               finishTutorial();
            }
        }) ;
        // Skip ends the tutorial from any page, with the same effect as finishing it.
        findViewById (R.id.skipe).setOnClickListener (view -> finishTutorial());
        // Prepare Tutorial
        tutorialPages = new ArrayList<> ();
        // Each page gets a background color resolved from resources, an image and two strings.
        // TutorialPage takes the first string as the title and the second as the description.
        tutorialPages.add (new TutorialPage (getResources ().getColor (R.color.pie_image), R.drawable.h_image, getString (R.string.protect_image), getString (R.string.t_image_des)));
        tutorialPages.add (new TutorialPage (getResources ().getColor (R.color.pie_audio), R.drawable.h_audio, getString (R.string.protect_audios), getString (R.string.t_audio_des)));
        tutorialPages.add (new TutorialPage (getResources ().getColor (R.color.pie_video), R.drawable.h_video, getString (R.string.protect_videos), getString (R.string.t_video_des)));
        // Show Tutorial
        pagerAdapter = new TutorialPagerAdapter (getSupportFragmentManager ());
        viewPager = findViewById (R.id.container);
        viewPager.setAdapter (pagerAdapter);
        //Page Changer listener
        viewPager.addOnPageChangeListener (new ViewPager.OnPageChangeListener () {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Cases 0 and 1 break so that the third dot is hidden after the switch; for
                // example, going back from page 2 to page 1 shows dots one and two and hides dot
                // three and the button. Case 2 returns early because it shows every dot and the
                // button.
                switch (position) {
                    case 0:
                        goItButton.setVisibility (View.INVISIBLE);
                        firstIndicator.setVisibility (View.VISIBLE);
                        secondIndicator.setVisibility (View.INVISIBLE);

                        break;
                    case 1:
                        goItButton.setVisibility (View.INVISIBLE);
                        firstIndicator.setVisibility (View.VISIBLE);
                        secondIndicator.setVisibility (View.VISIBLE);
                        break;
                    case 2:
                        goItButton.setVisibility (View.VISIBLE);
                        firstIndicator.setVisibility (View.VISIBLE);
                        secondIndicator.setVisibility (View.VISIBLE);
                        thirdIndicator.setVisibility (View.VISIBLE);
                        return;
                    default:
                        return;
                }
                thirdIndicator.setVisibility (View.INVISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Holds one page's content, which TutorialFragment.newInstance reads.
     */
    class TutorialPage {
        String name;
        String description;
        int color;
        int drawable;

        public int getColor() {
            return color;
        }

        /**
         * texts must hold at least two strings, because fewer throws
         * ArrayIndexOutOfBoundsException; any extra strings are ignored.
         */
        public TutorialPage(int color, int drawable, String... texts) {

            this.color = color;
            this.name = texts[0];
            this.description = texts[1];
            this.drawable = drawable;
        }

        public String getDescription() {
            return description;
        }

        public int getDrawable() {
            return drawable;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Non-static so it can read the activity's tutorialPages. With three pages, getCount returns 3
     * and positions 0 to 2 map to the list in order.
     */
    public class TutorialPagerAdapter extends FragmentPagerAdapter {

        public TutorialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return TutorialFragment.newInstance((tutorialPages.get(position)));
        }

        @Override
        public int getCount() {
            return tutorialPages.size();
        }
    }

    /**
     * Static so the framework can recreate it with its no-argument constructor. Its content
     * travels in the arguments bundle, which is kept across recreation, rather than in fields.
     */
    public static class TutorialFragment extends Fragment {
        private LinearLayout layout;
        private TextView titleView, descriptionView;
        private ImageView imageView;

        /**
         * Copies the page's fields into the arguments under the same keys that onCreateView reads
         * back.
         */
        public static TutorialFragment newInstance(TutorialPage tutorialPage) {
            TutorialFragment fragment = new TutorialFragment();

            Bundle bundle = new Bundle();
            bundle.putInt("color", tutorialPage.getColor());
            bundle.putInt("drawable", tutorialPage.getDrawable());
            bundle.putString("name", tutorialPage.getName());
            bundle.putString("description", tutorialPage.getDescription());

            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflated with attachToRoot false because the pager adds the returned view itself.
            View view = inflater.inflate(R.layout.fragment_how_to_user, container, false);
            //Read the page data from the arguments bundle
            Bundle bundle = getArguments();
            // Assumes the fragment was made by newInstance; without arguments, getArguments
            // returns null and these reads fail.
            int color = bundle.getInt("color");
            int drawable = bundle.getInt("drawable");
            String title = bundle.getString("name");
            String description = bundle.getString("description");
            layout = view.findViewById(R.id.constraintLayout);
            titleView = view.findViewById(R.id.t_title);
            descriptionView = view.findViewById(R.id.t_description);
            imageView = view.findViewById(R.id.t_image);
            layout.setBackgroundColor(color);
            imageView.setImageResource(drawable);
            titleView.setText(title);
            descriptionView.setText(description);

            return view;
        }
    }

}
