/*
 * Runs the app's main screen: a tabbed pager of HomePageFragment pages, a navigation drawer that
 * swaps those pages, a bottom banner ad and an update check. onCreate builds the default pages,
 * forwards intent extras and deep-link data to other activities, then wires the drawer, tab and ad
 * listeners. A drawer click only stores a Runnable, which runs after the drawer finishes closing.
 * Several lists and flags are public static, so they outlive this instance and other classes can
 * read them. Leaving the app takes two back presses within two seconds, and liked contents are
 * written to shared preferences on stop and on that exit.
 */
package ralroren.ekranda.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import ralroren.ekranda.R;
import ralroren.ekranda.adapters.DrawerListAdapter;
import ralroren.ekranda.fragments.HomePageFragment;
import ralroren.ekranda.model.ChannelContainer;
import ralroren.ekranda.model.ContentDetail;
import ralroren.ekranda.model.LeftMenuItem;
import ralroren.ekranda.model.ThirdPartyProduct;
import ralroren.ekranda.updater.UpdateChecker;
import ralroren.ekranda.updater.UpdateDialogListener;
import ralroren.ekranda.utils.Core;
import ralroren.ekranda.utils.Helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MainActivity extends AppCompatActivity implements UpdateDialogListener {

  private Toolbar toolbar;
  private ViewPager viewPager;
  private TabLayout tabLayout;
  ViewPagerAdapter viewPagerAdapter;
  private String webViewUrl, contentId;
  private DrawerLayout mDrawerLayout;
  private ListView mDrawerList;
  private LinearLayout mDrawerLeftLayout;
  public static List<LeftMenuItem> menuItems;
  public static List<ThirdPartyProduct> lidyanaProducts;
  /**
   * Starts at 1 to match the drawer row checked in setupDrawer and the channel tabs built by
   * setupViewPager, so choosing row 1 first changes nothing.
   */
  public int lastSelectedPosition = 1;
  /**
   * Index of the selected tab; reset to 0 whenever a drawer item rebuilds the pages.
   */
  public static int currentActiveTab;
  private AlertDialog updateDialog;
  public static List<ChannelContainer> channelContainers;
  public static List<ContentDetail.Relations> favorites;
  /**
   * Set once a detail page was started from an extra or a deep link; being static, it keeps its
   * value across instances in the same process.
   */
  public static boolean fromDeepLink;
  private static final int TIME_INTERVAL = 2000; // # milliseconds, desired time passed between two back presses.
  /**
   * Time of the last back press that did not exit; 0 until then, so the first press always shows
   * the toast.
   */
  private long mBackPressed;
  public static Set<String> likedContents;
  public static String androidId;
  Handler handler;
  /**
   * Set by a drawer click, then posted and cleared in onDrawerClosed, so each click is applied at
   * most once; a second click before the drawer closes replaces the first.
   */
  Runnable pendingRunnable;
  public static DrawerListAdapter drawerListAdapter;
  LinearLayout mainLinearLayout;

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    this.setContentView(R.layout.activity_homepage_tabs);
    super.onCreate(savedInstanceState);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    // The update check starts before the UI is built; any dialog comes back through
    // onUpdateDialogCreated.
    checkUpdate();

    toolbar=(Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);
    getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.icn_menu));
    getSupportActionBar().setTitle("");

    viewPager = (ViewPager) findViewById(R.id.viewpager);

    contentId = getIntent().getStringExtra("contentId");
    webViewUrl = getIntent().getStringExtra("url");
    // The url and contentId extras are checked independently, so an intent carrying both starts
    // both activities.
    if(webViewUrl!=null && !webViewUrl.equals("")){
      Intent i = new Intent(MainActivity.this, WebviewActivities.class);
      i.putExtra("url",webViewUrl);
      startActivity(i);
    }
    if(contentId!=null && !contentId.equals("")){
      Intent i = new Intent(MainActivity.this, DetailPageActivity.class);
      i.putExtra("contentId",contentId);
      startActivity(i);
      fromDeepLink = true;
    }

    // The adapter must be filled before setupWithViewPager, which creates the tabs from the
    // adapter's page titles.
    setupViewPager(viewPager);
    tabLayout = (TabLayout) findViewById(R.id.tabs);
    tabLayout.setupWithViewPager(viewPager);
    Helper.fillLocalData(this);
    setupDrawer();

    //deepLink den geldiyse
    //getData ile eğer deeplink den geldiyse detay sayfasına yönlendiriyoruz

    androidId = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
    androidId = Core.fixAndroidIdLength(androidId);

    mainLinearLayout = (LinearLayout) findViewById(R.id.main_linearLayout);

    // The deep-link data is checked separately from the extras above, so an intent with both can
    // start two detail pages.
    if(getIntent().getData()!=null && !getIntent().getData().toString().isEmpty()) {
      Intent deepLinkIntent = new Intent(this, DetailPageActivity.class);
      try {
        // Takes the text after the first '=' up to the next '&', e.g. "...?id=123&x=1" gives
        // "123". A link without '=' throws, and the error is only logged. fromDeepLink is set only after the detail page was
        // started.
        String paramId = getIntent().getData().toString().split("=")[1].split("&")[0];
        deepLinkIntent.putExtra("contentId", paramId);
        startActivity(deepLinkIntent);

        fromDeepLink = true;
      }catch (Exception ex){
        Crashlytics.logException(ex);
      }
    }

    // Created on the main thread, so the posted pendingRunnable runs there too.
    handler = new Handler();
    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        currentActiveTab = tab.getPosition();
        // getItem returns the stored fragment instance, so the same fragment gets onAttachedToTab
        // when shown and onDetachedFromTab when left.
        viewPagerAdapter.getItem(currentActiveTab).onAttachedToTab();
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {
        viewPagerAdapter.getItem(tab.getPosition()).onDetachedFromTab();
      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {

      }
    });
    final PublisherAdView mPublisherAdView =
            (PublisherAdView) findViewById(R.id.publisherAdView);
    PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
            .build();
    mPublisherAdView.loadAd(adRequest);
    mPublisherAdView.setAdListener(new AdListener() {
      @Override
      public void onAdLoaded() {
        // Once an ad loads, the pager gets a 50 dp bottom margin, converted to pixels, before the
        // banner is made visible, so the banner does not cover the pages.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
        params.setMargins(0, 0, 0, Helper.convert_Dp2Px(mPublisherAdView.getContext().getResources(), 50));
        viewPager.setLayoutParams(params);
        mPublisherAdView.setVisibility(View.VISIBLE);
        super.onAdLoaded();
      }
    });

  }

  private void setupDrawer(){
    // menuItems is static and only created when null, so items left by an earlier instance are
    // kept and handed to the adapter.
    if (menuItems == null) {
      menuItems = new ArrayList<>();
    }
    mDrawerLayout = (DrawerLayout) findViewById(R.id.mDrawerLayout);
    mDrawerList = (ListView) findViewById(R.id.left_drawer_list);
    mDrawerLeftLayout = (LinearLayout) findViewById(R.id.nav_drawer_relative_layout);

    mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
      @Override
      public void onDrawerSlide(View drawerView, float slideOffset) {

      }

      @Override
      public void onDrawerOpened(View drawerView) {
        // Re-enables clicks on the list, which the pending runnable turns off when it runs.
        mDrawerList.setClickable(true);
      }

      @Override
      public void onDrawerClosed(View drawerView) {
        if (pendingRunnable != null) {
          handler.post(pendingRunnable);
          pendingRunnable = null;
        }
      }

      @Override
      public void onDrawerStateChanged(int newState) {

      }
    });
    mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
    // The static adapter is given the same menuItems list; start(this) here is paired with
    // destroy(this) in onDestroy.
    drawerListAdapter = new DrawerListAdapter(menuItems);
    mDrawerList.setAdapter(drawerListAdapter);
    drawerListAdapter.start(this);
    // Row 1 is checked at start to match lastSelectedPosition and the default channel tabs.
    mDrawerList.setItemChecked(1, true);

    findViewById(R.id.navigation_info_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent i = new Intent(MainActivity.this, AboutActivity.class);
        startActivity(i);
      }
    });
    findViewById(R.id.nav_drawer_my_favourites_layout).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent i = new Intent(MainActivity.this, FavoritesActivity.class);
        startActivity(i);
        // Closes the drawer without animation, after the favourites screen has been started.
        mDrawerLayout.closeDrawer(mDrawerLeftLayout, false);
      }
    });
  }

  private class DrawerItemClickListener implements ListView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
      // closeDrawer animates; the pages are rebuilt only when onDrawerClosed posts the runnable
      // below.
      mDrawerLayout.closeDrawer(mDrawerLeftLayout);
      // Runs once the drawer has finished closing
      pendingRunnable =  new Runnable() {
        public void run() {
          mDrawerList.setClickable(false);
          // Picking the row that is already shown leaves the pages as they are.
          if (lastSelectedPosition == position)
            return;
          viewPagerAdapter.removeAllFragments();
          mDrawerList.setItemChecked(position, true);
          currentActiveTab = 0;

          // Row 1 rebuilds the scrollable, visible tab strip; rows 2 and up show a single page for
          // menuItems.get(position - 2) and hide the tabs, e.g. row 3 uses menuItems item 1.
          switch (position) {
            case 1:
              tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
              tabLayout.setVisibility(View.VISIBLE);
              viewPagerAdapter.addFragment(HomePageFragment.newInstance(0, "Tümü"), "Tümü");

              // Channel fragments take index i + 1 because index 0 is the first, fixed page.
              for (int i = 0; i < channelContainers.size(); i++) {
                viewPagerAdapter.addFragment(HomePageFragment.newInstance(i + 1,
                        channelContainers.get(i).getDescription()),
                        channelContainers.get(i).getDescription());
              }
              // The same adapter is set again, so the pager reloads from the cleared and refilled
              // lists.
              viewPager.setAdapter(viewPagerAdapter);
              viewPager.setOffscreenPageLimit(4);
              break;
            default:
              if (position >= 2) {
                tabLayout.setVisibility(View.GONE);
                viewPagerAdapter.addFragment(HomePageFragment
                        .newInstance(0, menuItems.get(position - 2)),
                        menuItems.get(position - 2).getTitle());
                viewPager.setAdapter(viewPagerAdapter);
                // ViewPager raises a limit below 1 to 1, so neighbouring pages are still kept.
                viewPager.setOffscreenPageLimit(0);
              }
          }
          viewPagerAdapter.notifyDataSetChanged();
          lastSelectedPosition = position;
        }
      };
    }
  }

  private void setupViewPager(ViewPager viewPager) {
    viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
    // Page 0 is fixed; channel pages follow from index 1, e.g. the four default containers give
    // five pages, 0 to 4.
    viewPagerAdapter.addFragment(HomePageFragment.newInstance(0, "Tümü"), "Tümü");
    // The defaults are only used when the static list is still null; otherwise containers from an
    // earlier instance are reused.
    if (channelContainers == null) {
      channelContainers = new ArrayList<>();
      channelContainers.add(new ChannelContainer("Erkek"));
      channelContainers.add(new ChannelContainer("Kadın"));
      channelContainers.add(new ChannelContainer("Aksesuar"));
      channelContainers.add(new ChannelContainer("Çocuk"));
    }
    for (int i = 0; i < channelContainers.size(); i++) {
      viewPagerAdapter.addFragment(HomePageFragment.newInstance(i+1,
              channelContainers.get(i).getDescription()),
              channelContainers.get(i).getDescription());
    }
    viewPager.setAdapter(viewPagerAdapter);
    // With the default five pages, a limit of 4 keeps every page alive from any position, e.g.
    // from page 0 the pages 1 to 4 are all within reach.
    viewPager.setOffscreenPageLimit(4);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_search:
        Intent intent = new Intent(this, SearchActivity.class);
        startActivity(intent);
        break;
      case android.R.id.home:
        mDrawerLayout.openDrawer(mDrawerLeftLayout);
        break;
    }
    // Handled items still fall through to the superclass, and its result is returned for every id.
    return super.onOptionsItemSelected(item);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.main, menu);
    return true;
  }
  public void onPause() {
    super.onPause();
  }

  /**
   * Keeps fragments and titles in two parallel lists, index for index; addFragment appends to both
   * and removeAllFragments clears both, so getItem and getPageTitle agree for any position below
   * getCount.
   */
  class ViewPagerAdapter extends FragmentStatePagerAdapter {
    private final List<HomePageFragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager manager) {
      super(manager);
    }

    @Override
    public HomePageFragment getItem(int position) {
      return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
      return mFragmentList.size();
    }

    public void addFragment(HomePageFragment fragment, String title) {
      mFragmentList.add(fragment);
      mFragmentTitleList.add(title);
    }

    public void removeAllFragments() {
      mFragmentList.clear();
      mFragmentTitleList.clear();
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return mFragmentTitleList.get(position);
    }

    /**
     * Calls onDestroy on each held fragment directly; an exception from one does not stop the
     * rest, and both lists are emptied afterwards.
     */
    public void destroy(){

      for(int i=0; i<mFragmentList.size(); i++){
          try{
              mFragmentList.get(i).onDestroy();
          }catch (Exception e){
          }
      }
      removeAllFragments();
    }
  }

  private void checkUpdate(){
    // This activity is passed both as the context and as the UpdateDialogListener that receives
    // the dialog.
    UpdateChecker.check(this, 0, this);
  }

  @Override
  public void onUpdateDialogCreated(AlertDialog dialog) {
    updateDialog = dialog;
    // The dialog is only shown when one was created and the activity is not finishing, since
    // showing a dialog for a finishing activity can throw.
    if (updateDialog != null && !isFinishing())
      updateDialog.show();
  }

  @Override
  public void onUpdateDialogDismissed(boolean isForceUpdate) {
  }

  @Override
  public void onBackPressed() {
    // An open drawer takes the back press and only closes.
    if(mDrawerLayout.isDrawerOpen(mDrawerLeftLayout)) {
      mDrawerLayout.closeDrawer(mDrawerLeftLayout);
      return;
    }

    // E.g. a press at 10 000 ms stores that time; a second press at 11 500 ms passes 10 000 + 2
    // 000 > 11 500 and exits, while one at 12 500 ms shows the toast again and starts a new
    // window.
    if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
      // Fragments are destroyed before finishing so they can release their resources before the
      // process ends. onStop does not run before the exit, so liked contents are saved here.
      viewPagerAdapter.destroy();
      Helper.writeAllLikedContent2SharedPrefs(this);
      finish();
      System.exit(0);
      return;
    }
    else {
      Toast.makeText(getBaseContext(), "Uygulamadan çıkmak için geri tuşuna bir kez daha basınız.", Toast.LENGTH_SHORT).show();
    }

    // Only reached by a press that did not exit, so the next press is measured from this one.
    mBackPressed = System.currentTimeMillis();
  }

  @Override
  protected void onStop() {
    // Liked contents are saved on every stop, not only when the app exits.
    Helper.writeAllLikedContent2SharedPrefs(this);
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    // The static adapter is checked for null before destroy(this), which is paired with the
    // start(this) call in setupDrawer.
    if(drawerListAdapter != null) {
      drawerListAdapter.destroy(this);
    }
    super.onDestroy();
  }
}
