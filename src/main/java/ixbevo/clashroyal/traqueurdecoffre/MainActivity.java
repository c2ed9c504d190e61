/*
 * Runs the app's main screen. On creation it applies any stored language, builds three drawer
 * entries and then takes one of two paths. If PreferencesDAO.isCreated() it wires the navigation
 * drawer and shows the first fragment. Otherwise it sets tutorial_mode and plays a chain of
 * fade-in animations that ends on the second fragment. A static instance reference lets static
 * helpers and other screens reach the current activity, and tutorial_mode decides whether the
 * like/hate menu items show and whether interstitial ads are built. Leaving the screen takes two
 * back presses within a 3.5 second window.
 */
package ixbevo.clashroyal.traqueurdecoffre;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils.Chest;
import ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils.MenuItem;
import ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils.PreferencesDAO;
import ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils.SlidingMenuAdapter;
import ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils.Utils;
import ixbevo.clashroyal.traqueurdecoffre.fragment.Fragment1;
import ixbevo.clashroyal.traqueurdecoffre.fragment.Fragment2;
import ixbevo.clashroyal.traqueurdecoffre.fragment.Fragment3;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {


    /**
     * Set in onCreate and replaced by each new instance, so it is null until the first onCreate.
     * getInterstitialAds, createInterstitialAds, doRestart and the chained animation listeners all
     * reach the activity through it.
     */
    private static MainActivity instance=null;
    private Bundle savedInstanceState;

    public static MainActivity getInstance(){
        return instance;
    }

    private ListView listViewSliding;
    private List<MenuItem> menuItems;
    private SlidingMenuAdapter adapter;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    /**
     * True while the first-run intro is shown. onPrepareOptionsMenu reads it to hide the rating
     * and feedback items, and replaceFragment reads it to skip creating ads.
     */
    public static boolean tutorial_mode=false;

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The static instance is assigned before super.onCreate and the Utils construction, so
        // anything reached from them through getInstance() already sees this activity.
        this.savedInstanceState=savedInstanceState;
        instance=this;
        new Utils();
        super.onCreate(savedInstanceState);

        // A non-empty stored language code replaces the default locale and the base resources
        // configuration before setContentView, so the layout and strings loaded afterwards use it.
        // An empty code keeps the device locale.
        if (!PreferencesDAO.getLang().isEmpty()){
            Locale locale = new Locale(PreferencesDAO.getLang());
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        }

        setContentView(R.layout.activity_main);


        // initializing sliding menu items
        menuItems = new ArrayList<MenuItem>();
        // Icons are looked up by name among the platform's own drawables. The list order matters:
        // a list index is passed straight to replaceFragment, so entries 0, 1 and 2 open
        // Fragment1, Fragment2 and Fragment3.
        menuItems.add(new MenuItem(getResources().getIdentifier("ic_menu_search", "drawable", "android"),
                getResources().getString(R.string.drawer_menu_item_1)));
        menuItems.add(new MenuItem(getResources().getIdentifier("ic_menu_rotate", "drawable", "android"),
                getResources().getString(R.string.drawer_menu_item_2)));
        menuItems.add(new MenuItem(getResources().getIdentifier("ic_menu_manage", "drawable", "android"),
                getResources().getString(R.string.drawer_menu_item_3)));


        // Without stored preferences no drawer or toggle is created. invalidateOptionsMenu makes
        // onPrepareOptionsMenu run again with tutorial_mode already true.
        if(PreferencesDAO.isCreated()){
        tutorial_mode = false;
        //main part (drawer and fragment setup)
        initDrawer();
        setFragment(1);}
        else{
            tutorial_mode = true;
            invalidateOptionsMenu();
            setMainPage();
        }
    }


    /**
     * Two interstitial slots. createInterstitialAds fills them and getInterstitialAds returns
     * them.
     */
    static InterstitialAd[] ads = new InterstitialAd[2];
    /**
     * Builds two fresh interstitials, each with its own load request, and overwrites both slots.
     * It needs getInstance() to be non-null for the context and the ad unit id string.
     */
    private static void createInterstitialAds() {

        for (int i = 0; i!=2; ++i){
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("C67A8B751E3EC24C8F96F55F170DCD59").addTestDevice("681EA7C5718CBD9C1E3620C27847229A").build();
            InterstitialAd interAd = new InterstitialAd(getInstance());
            interAd.setAdUnitId(getInstance().getResources().getString(R.string.interstitial_ad_unit_id));
            interAd.loadAd(adRequest);
            ads[i]=interAd;
        }
    }

    /**
     * Creates ads lazily only when a slot is still empty. Otherwise it returns the current pair,
     * which replaceFragment replaces each time Fragment1 is opened outside the tutorial.
     */
    public static InterstitialAd[] getInterstitialAds() {
        if (ads[0]==null || ads[1] == null)
            createInterstitialAds();
        return ads;
    }

    /**
     * Must run after setContentView(R.layout.activity_main), because it looks up the list and the
     * drawer in that layout.
     */
    public void initDrawer(){
        invalidateOptionsMenu();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listViewSliding = findViewById(R.id.lv_sliding_menu);
        drawerLayout = findViewById(R.id.drawer_layout);

        adapter = new SlidingMenuAdapter(this, menuItems);
        listViewSliding.setAdapter(adapter);

        // Entry 0 is checked to match setFragment(1), which onCreate calls right after this.
        listViewSliding.setItemChecked(0, true);
        drawerLayout.closeDrawer(listViewSliding);

        listViewSliding.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // The tapped position is used as the fragment index as well as for the title, so
                // list order and replaceFragment cases must stay aligned.
                setTitle(menuItems.get(position).getTitle());

                listViewSliding.setItemChecked(position, true);
                replaceFragment(position);
                // Closing the drawer
                drawerLayout.closeDrawer(listViewSliding);
            }
        });

        // Opening or closing the drawer invalidates the options menu so onPrepareOptionsMenu runs
        // again.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_opened, R.string.drawer_closed) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                invalidateOptionsMenu();
            }

        };

        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
    }


    /**
     * The argument is 1-based: setFragment(1) uses menuItems[0] for the title and
     * replaceFragment(0), which opens Fragment1. An argument of 0 makes menuItems.get(-1) throw.
     */
    public void setFragment(int fragmentNr){
        setTitle(menuItems.get(fragmentNr - 1).getTitle());
        replaceFragment(fragmentNr - 1);
    }

    /**
     * Set by the first back press and cleared when the 3.5 second timer ends.
     */
    boolean close = false;
    @Override
    public void onBackPressed() {
        // The first press arms close and shows the toast on each 1000 ms tick for 3500 ms, then
        // disarms. A second press inside that window exits instead.
        if(!close){
            final Toast toast = Toast.makeText(MainActivity.this, getResources().getString(R.string.back_pressed), Toast.LENGTH_SHORT);
            close = true;
            new CountDownTimer(3500,1000)
            {
                public void onTick(long millisUntilFinished) {
                    toast.show();
                }
                public void onFinish() {
                    close = false;
                    toast.cancel();
                }
            }.start();
        }
        else{
            try{
                // Before exiting, the floating icon's window position is saved and its service
                // stopped. Any exception here is swallowed so finish() still runs.
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) FloatingWindowIcon.getChatheadView().getLayoutParams();
                PreferencesDAO.setWidgetX(params.x);
                PreferencesDAO.setWidgetY(params.y);
                FloatingWindowIcon.stopService();
            }
            catch(Exception e){}
            finish();
        }
    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        if(tutorial_mode){
            menu.findItem(R.id.menu_item_like).setVisible(false);
            menu.findItem(R.id.menu_item_hate).setVisible(false);
        }
        else{
            menu.findItem(R.id.menu_item_like).setVisible(true);
            menu.findItem(R.id.menu_item_hate).setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // The toggle gets the first chance at the home button. It is null on the tutorial path,
        // hence the check.
        if (actionBarDrawerToggle != null && actionBarDrawerToggle.onOptionsItemSelected(item)){
            return true;
        }
        switch (item.getItemId()) {
            case R.id.menu_item_like:
                new AlertDialog.Builder(this)
                        .setTitle(R.string.dialog_rating_title)
                        .setMessage(R.string.dialog_rating_msg)
                        .setIcon(R.drawable.stars)
                        .setPositiveButton(R.string.dialog_rating_positive, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Utils.rateThisApp(true);
                            }
                        }).setNegativeButton(android.R.string.cancel, null).show();
                return true;
            case R.id.menu_item_hate:
                new AlertDialog.Builder(this)
                        .setTitle(R.string.dialog_feedback_title)
                        .setMessage(R.string.dialog_feedback_msg)
                        .setIcon(R.drawable.stars)
                        .setPositiveButton(R.string.dialog_feedback_positive, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // ACTION_SENDTO with a mailto URI limits handlers to mail apps,
                                // and the subject and body are filled from string resources.
                                Intent intent = new Intent(Intent.ACTION_SENDTO);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_SUBJECT, MainActivity.this.getResources().getString(R.string.feedback_default_subject));
                                intent.putExtra(Intent.EXTRA_TEXT, MainActivity.this.getResources().getString(R.string.feedback_default_text));
                                intent.setData(Uri.parse("mailto:feedback@mail.example")); // only email apps should handle this
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                MainActivity.this.startActivity(intent);
                            }
                        }).setNegativeButton(android.R.string.cancel, null).show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // On the tutorial path no toggle exists, so syncState is skipped.
        if (actionBarDrawerToggle != null)
            actionBarDrawerToggle.syncState();
    }

    /**
     * Maps 0, 1 and 2 to Fragment1, Fragment2 and Fragment3, and any other value to Fragment1.
     * Outside the tutorial, index 0 and the default case also rebuild both interstitials. Each
     * swap into main_content is added to the back stack.
     */
    private void replaceFragment(int pos){
        Fragment fragment = null;
        switch (pos) {
            case 0:
                if(!tutorial_mode){
                    createInterstitialAds();}
                fragment = new Fragment1();
                break;
            case 1:
                fragment = new Fragment2();
                break;
            case 2:
                fragment = new Fragment3();
                break;
            default:
                if(!tutorial_mode){
                    createInterstitialAds();}
                fragment = new Fragment1();
                break;
        }

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.main_content, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }


    /**
     * The chest type is read from the tag on the clicked view's chest_message text. A view without
     * a tag opens nothing. The type reaches ChestClickPopup through a static setter before that
     * screen starts.
     */
    public void onChestClick(View v){
        TextView type = v.findViewById(R.id.chest_message);
        Chest.ChestType chestType = (Chest.ChestType) type.getTag();

        if(chestType!=null) {
            ChestClickPopup.setChestType(chestType);
            startActivity(new Intent(this, ChestClickPopup.class));
        }
    }

    /**
     * Relaunches the same intent with the transition and animation suppressed, and finishes the
     * current instance first.
     */
    public static void doRestart() {
        Intent intent = getInstance().getIntent();
        getInstance().overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        getInstance().finish();
        getInstance().startActivity(intent);
    }

    /**
     * Plays the first-run intro as chained fades. tw1 fades in over 3000 ms. At its end tw2 and iw
     * each fade in over 2000 ms, and when iw's animation ends iw2 fades in over 1000 ms, about 6
     * seconds in total. Only then does it switch to the main layout, without a drawer.
     */
    public void setMainPage(){
        setContentView(R.layout.setup_main_page);

        TextView tw1 = findViewById(R.id.view14);
        final TextView tw2 = findViewById(R.id.view7);
        final ImageView iw = findViewById(R.id.imageView3);
        final ImageView iw2 = findViewById(R.id.imageView6);


        Animation anim = Utils.getFadeInAnim(this,3000);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                tw2.setVisibility(View.VISIBLE);

                // tw2 gets its own animation instance. The one that carries the listener below is
                // started on iw, so only iw's end continues the chain.
                tw2.startAnimation(Utils.getFadeInAnim(MainActivity.getInstance(), 2000));

                Animation anim = Utils.getFadeInAnim(MainActivity.getInstance(), 2000);

                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) {}
                    @Override public void onAnimationRepeat(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        iw2.setVisibility(View.VISIBLE);
                        Animation anim = Utils.getFadeInAnim(MainActivity.getInstance(), 1000);
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override public void onAnimationStart(Animation animation) {}
                            @Override public void onAnimationRepeat(Animation animation) {}

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Shows menuItems[1] and Fragment2. tutorial_mode is still true,
                                // so no ads are built.
                                setContentView(R.layout.activity_main);
                                setTitle(menuItems.get(1).getTitle());
                                replaceFragment(1);
                            }
                        });
                        iw2.startAnimation(anim);
                    }
                });

                iw.setVisibility(View.VISIBLE);
                iw.startAnimation(anim);
            }
        });

        tw1.startAnimation(anim);
    }
}
