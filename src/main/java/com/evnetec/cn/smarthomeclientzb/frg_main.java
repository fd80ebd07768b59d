/*
 * Builds the home screen: a menu list whose rows hold three cells that open other screens, a
 * rotating banner slider in its own frame, and a pager of modes that admin users can swipe or step
 * through with arrows. onCreateView sets up the list adapter, then InitBanner, then InitViewPager,
 * then SetMode. SetMode needs myPager and both arrow layouts already assigned, so that order
 * matters. The active mode is shared with clsMgrMode: selecting a page sets it, and the
 * OnActiveModeChanged and OnUpdateMode callbacks bring the pager back in line with it.
 * onDestroyView undoes what onCreateView and InitBanner set up.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class frg_main extends clsMyFragment {

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroyView() {
        // InitBanner attaches the slider through the activity's own fragment manager rather than a
        // child manager, so the banner fragment would outlive this view unless it is removed here.
        if (adapter != null)
            adapter.Destroy();

        if (frgSlider != null)
            frgSlider.clearItem();

        Fragment frg = clsGlobal.actMain.getSupportFragmentManager().findFragmentById(R.id.frame_1_1_banner);
        if (frg != null) {
            // commitAllowingStateLoss lets the removal go through even after the activity state has
            // been saved; any other exception is swallowed so that tearing down the view continues.
            try {
                clsGlobal.actMain.getSupportFragmentManager()
                        .beginTransaction()
                        .remove(frg)
                        .commitAllowingStateLoss();
            }catch (Exception e) {
            }
        }

        // popBackStack is asynchronous, so the entry count does not shrink while this loop runs;
        // one pop is queued for each entry present, which clears the whole back stack.
        for (int i = 0; i < clsGlobal.actMain.getSupportFragmentManager().getBackStackEntryCount(); i++) {
            clsGlobal.actMain.getSupportFragmentManager().popBackStack();
        }

        // With frgSlider cleared, the next InitBanner creates a fresh slider and commits it,
        // instead of reusing and refilling this one.
        frgSlider = null;

        super.onDestroyView();
    }

    clsMyViewPager2 myPager;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        clsGlobal.IsReconnectAllowed = true;

        super.onCreateView(inflater, container, savedInstanceState);
        clsGlobal.actMain.invalidateOptionsMenu();

        // Applies the user's saved theme preference, falling back to "Light" when none is stored.
        clsGlobal.setTheme((String) clsGlobal.GetPrefPerUser("Theme","Light"), false);

        View Parent = clsGlobal.Inflate(R.layout.frg_main, container, false);

        llNext = (LinearLayout)Parent.findViewById(R.id.main_ll_next);
        llPrevious = (LinearLayout)Parent.findViewById(R.id.main_ll_previous);

        llNext.setOnClickListener(onClick);
        llPrevious.setOnClickListener(onClick);

        // Only the user id "admin", in any case, requests the user data and keeps the mode arrows.
        // For everyone else the arrows are hidden here, and SetMode never shows them again because
        // it only touches them for admin.
        if (clsGlobal.UserId != null && clsGlobal.UserId.toLowerCase().equals("admin"))
            clsGlobal.actMain.RequestUser();
        else {
            llNext.setVisibility(View.INVISIBLE);
            llPrevious.setVisibility(View.INVISIBLE);
        }

        // The nine ids are the icon, name and container of each of the three cells in one
        // vw_main_row row; the click handler below reads which of them was hit through
        // SubItemView.
        List<Integer> ViewIdHolder = new ArrayList<Integer>();

        ViewIdHolder.add(R.id.main_img_icon1);
        ViewIdHolder.add(R.id.main_img_icon2);
        ViewIdHolder.add(R.id.main_img_icon3);

        ViewIdHolder.add(R.id.main_txt_name1);
        ViewIdHolder.add(R.id.main_txt_name2);
        ViewIdHolder.add(R.id.main_txt_name3);

        ViewIdHolder.add(R.id.main_ll_1);
        ViewIdHolder.add(R.id.main_ll_2);
        ViewIdHolder.add(R.id.main_ll_3);

        ListView lv = (ListView) Parent.findViewById(R.id.lv_main_list);
        adapter = new clsMyAdapter(lv, clsGlobal.dtMenu, 20001, R.layout.vw_main_row, ViewIdHolder);
        adapter.SetOnListViewItemClick(new clsMyAdapter.OnListViewItemClickListener() {
            @Override
            public void OnListViewItemClick(AdapterView<?> DataAdapter, View ItemView, View SubItemView, int Position, clsDataTable.DataRow drSelected) {
                clsMyFragment f = null;

                String MainMenuId = "";
                // A click on the icon or name of cell N reads column MainMenuIdN of the row. Any
                // other sub-view, a cell container included, leaves the id empty, and the handler
                // then returns without navigating.
                switch (SubItemView.getId())
                {
                    case R.id.main_img_icon1:
                    case R.id.main_txt_name1:
                        MainMenuId = drSelected.GetData("MainMenuId1").toString();
                        break;
                    case R.id.main_img_icon2:
                    case R.id.main_txt_name2:
                        MainMenuId = drSelected.GetData("MainMenuId2").toString();
                        break;
                    case R.id.main_img_icon3:
                    case R.id.main_txt_name3:
                        MainMenuId = drSelected.GetData("MainMenuId3").toString();
                        break;
                    default:
                        break;
                }

                if (MainMenuId.equals(""))
                    return;

                // Only the first character of the menu id picks the screen. For example, an id
                // starting with 'B' opens frg_menu_device with DeviceType "S". 'L' shows the
                // logout dialog and leaves f null, as does any unlisted letter, so no fragment
                // change follows.
                char cMainMenuId = MainMenuId.charAt(0);
                switch (cMainMenuId)
                {
                    case 'A':
                        f = new frg_menu_device();
                        f.bunArgs.putString("DeviceType", "L");
                        break;
                    case 'B':
                        f = new frg_menu_device();
                        f.bunArgs.putString("DeviceType", "S");
                        break;
                    case 'C':
                        f = new frg_menu_device();
                        f.bunArgs.putString("DeviceType", "M");
                        break;
                    case 'D':
                        f = new frg_menu_device();
                        f.bunArgs.putString("DeviceType", "A");
                        break;
                    case 'E':
                        f = new frg_menu_device();
                        f.bunArgs.putString("DeviceType", "C");
                        break;
                    case 'F':
                        f = new frg_menu_device();
                        f.bunArgs.putString("DeviceType", "T");
                        break;
                    case 'G':
                        f = new frg_menu_device();
                        f.bunArgs.putString("DeviceType", "F");
                        break;
                    case 'H':
                        f = new frg_web_view();
                        f.bunArgs.putString("Url", "http://shop.example");
                        break;
                    case 'I':
                        f = new frg_setting();
                        break;
                    case 'J':
                        f = new frg_help();
                        break;
                    case 'K':
                        f = new frg_menu_wizard();
                        break;
                    case 'L':
                        clsGlobal.ShowLogoutDialog();
                        break;
                    case 'M':
                        f = new frg_blood_pressure();
                        break;
                    case 'N':
                        f = new frg_weight_scale();
                        break;
                    case 'O':
                        f = new frg_help();
                        f.bunArgs.putBoolean("frg_main", true);
                        break;
                    case 'P':
                        f = new frg_menu_ir();
                        f.bunArgs.putString("MenuType", "P");
                        break;
                    case 'Q':
                        f = new frg_menu_ir();
                        f.bunArgs.putString("MenuType", "Q");
                        break;
                    case 'R':
                        f = new frg_menu_sensor();
                        break;
                    case 'S':
                        f = new frg_menu_rgb_bulb_main();
                        break;
                    default:
                        break;
                }

                if (f != null)
                    clsGlobal.ChangeFragment(R.id.frame_1_main, f);
            }
        });

        InitBanner();

        InitViewPager(Parent);

        SetMode();

        return Parent;
    }

    LinearLayout llNext, llPrevious;
    /**
     * The local adapter shadows the list adapter field, so the field still refers to the menu
     * list. Swipe paging is enabled only for the ADMIN user, which matches the arrow handling in
     * onCreateView.
     */
    void InitViewPager(View Parent) {
        MyPagerAdapter adapter = new MyPagerAdapter(clsGlobal.Inflater);
        myPager = (clsMyViewPager2)Parent.findViewById(R.id.main_vp_mode);

        myPager.setPagingEnabled(clsGlobal.UserId.toUpperCase().equals("ADMIN"));
        myPager.setAdapter(adapter);
        myPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrollStateChanged(int arg0) {}
            @Override public void onPageScrolled(int arg0, float arg1, int arg2) {}

            @Override
            public void onPageSelected(int arg0) {
                // Page positions equal row positions in dtMode: selecting page 2 makes the mode
                // named in row 2 the active one.
                clsDataTable.DataRow dr = clsMgrMode.GetInstance().dtMode.GetDataRows(arg0);
                if (dr != null) {
                    clsMgrMode.GetInstance().SetActiveMode(dr.GetData("ModeName").toString());
                }
            }
        });
    }

    void CheckUpdate() {
        // Update results are not shown directly. Codes -2, 0 and -1 are posted as handler messages
        // 7619, 7618 and 7616, which HandleMsg turns into toasts. Code 1 asks the user to confirm,
        // and any other code does nothing.
        final clsAppUpdater updater = new clsAppUpdater(getActivity(), clsGlobal.ClientMajorVersion, clsGlobal.ClientMinorVersion, clsGlobal.ClientBuildVersion, clsGlobal.ClientRevisionVersion);
        updater.SetOnUpdateDataListener(new clsAppUpdater.AppUpdaterListener() {
            @Override
            public void OnAppUpdate(int iRetUpdate, Object objParam) {
                switch (iRetUpdate) {
                    case -2:
                        PutHandleMessage(clsGlobal.CreateHandleMsg(7619));
                        break;
                    case 0:
                        PutHandleMessage(clsGlobal.CreateHandleMsg(7618));
                        break;
                    case -1:
                        PutHandleMessage(clsGlobal.CreateHandleMsg(7616));
                        break;
                    case 1: {
                        View.OnClickListener onConfirmationClick = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switch (v.getId()) {
                                    case R.id.pop_up_confirmation_yes:
                                        updater.GetFileFromServer(clsGlobal.UrlDownloadApkClient, "DynaHome.apk");
                                        break;
                                    case R.id.pop_up_confirmation_no:
                                        break;
                                }
                                // The dialog is dismissed whichever button was pressed; only "yes"
                                // starts the download.
                                clsGlobal.dlgConfirmation.dismiss();
                            }
                        };

                        clsGlobal.ShowConfirmationDialog(clsGlobal.Kamus("Info00058"), onConfirmationClick);
                        break;
                    }
                }
            }
        });
        updater.CheckUpdateClient(clsGlobal.UrlCheckClientVersion);
    }

    @Override
    public void OnViewClick(View v) {
        // The arrows move one page and are clamped to the ends. With three modes on page 2, "next"
        // stays on page 2. A real move fires onPageSelected, which makes that page's mode active.
        int CurItem;
        switch (v.getId()) {
            case R.id.main_ll_previous:
                CurItem = myPager.getCurrentItem();
                if (CurItem - 1 >= 0)
                    CurItem--;

                myPager.setCurrentItem(CurItem);
                break;
            case R.id.main_ll_next:
                CurItem = myPager.getCurrentItem();
                if (CurItem + 1 <= clsMgrMode.GetInstance().dtMode.Count() - 1)
                    CurItem++;

                myPager.setCurrentItem(CurItem);
                break;
        }
    }

    /**
     * Message 36 reads the first row of the table it carries, and the update codes show their
     * texts as toasts. Every message, handled here or not, is then passed to the base class.
     */
    @Override
    public void HandleMsg(final Message msg) {
        switch (msg.what) {
            case 36:
                ((clsDataTable) msg.obj).GetDataRows(0);
                break;
            case 7618:
                clsGlobal.Toast(clsGlobal.Kamus("Err00048"));
                break;
            case 7616:
                clsGlobal.Toast(clsGlobal.Kamus("Err00049"));
                break;
            case 7619:
                clsGlobal.Toast(clsGlobal.Kamus("Err00047"));
                break;
        }

        super.HandleMsg(msg);
    }

    frg_slider_v4 frgSlider;

    /**
     * An existing slider is emptied and refilled in place. Only a newly created one is committed
     * to frame_1_1_banner, because a reused slider is already attached there.
     */
    void InitBanner(){
        boolean isNew = false;
        if (frgSlider != null)
            frgSlider.clearItem();
        else {
            frgSlider = new frg_slider_v4();
            frgSlider.SetTimer(5000);
            isNew = true;
        }

        if (clsGlobal.listBanner.size() > 0) {
            // Each banner fragment gets its position in clsGlobal.listBanner as "index". Three
            // banners give fragments with indexes 0, 1 and 2.
            for (int i = 0; i < clsGlobal.listBanner.size(); i++) {
                frg_banner1_v4 frgBanner = new frg_banner1_v4();
                Bundle b = new Bundle();
                b.putInt("index", i);
                frgBanner.setArguments(b);
                frgSlider.addItem(frgBanner);
            }
        }
        else {
            // No downloaded banners: fall back to the built-in images for the current language
            frg_banner1_v4 frgBanner = new frg_banner1_v4();
            Bundle b = new Bundle();
            // Index -1 marks a built-in image named by language. LanguageId "EN" gives
            // "banner1_en", "banner3_en" and "banner2_en", added in that order.
            b.putInt("index", -1);
            b.putString("Image", "banner1_" + clsGlobal.LanguageId.toLowerCase());
            frgBanner.setArguments(b);
            frgSlider.addItem(frgBanner);

            frgBanner = new frg_banner1_v4();
            b = new Bundle();
            b.putInt("index", -1);
            b.putString("Image", "banner3_" + clsGlobal.LanguageId.toLowerCase());
            frgBanner.setArguments(b);
            frgSlider.addItem(frgBanner);

            frgBanner = new frg_banner1_v4();
            b = new Bundle();
            b.putInt("index", -1);
            b.putString("Image", "banner2_" + clsGlobal.LanguageId.toLowerCase());
            frgBanner.setArguments(b);
            frgSlider.addItem(frgBanner);
        }

        if (isNew)
            clsGlobal.actMain.getSupportFragmentManager().beginTransaction().replace(R.id.frame_1_1_banner, frgSlider).commit();
    }

    @Override
    public void OnRetrieveBannerImage() {
        // The slider is rebuilt only when downloaded banners exist, so an empty result keeps the
        // built-in images on screen.
        if (clsGlobal.listBanner.size() > 0)
            InitBanner();
    }

    @Override
    public void OnPushRequestViewId1() {
        // Banner images are requested only when this fragment was opened with the
        // "IsRequestBanner" argument.
        if (bunArgs.containsKey("IsRequestBanner")) {
            clsGlobal.actMain.RequestBannerImage();
        }
    }

    // Adds the shortcut banner unless the slider already has one
    void AddShortcutBanner(){
        // frgSlider must exist here, so this works only after InitBanner has run and before
        // onDestroyView sets the slider to null.
        for (Object f : frgSlider.listf)
            if (f instanceof frg_banner_shortcut_v4)
                return;

        frg_banner_shortcut_v4 frgBanner = new frg_banner_shortcut_v4();
        frgSlider.addItem(frgBanner);
    }

    @Override
    public void OnUpdateMode() {
        // Called when the mode table changes, so that the pager's page count follows
        // dtMode.Count() again.
        myPager.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void OnUpdateGroupRGBBulb() {}

    @Override
    public void OnActiveModeChanged() {
        SetMode();
    }

    void SetMode() {
        // The pager page is the active mode's position in dtMode. Setting it may fire
        // onPageSelected, which sets that same mode active again.
        int index = clsMgrMode.GetInstance().dtMode.GetPos(clsMgrMode.GetInstance().ActiveMode);
        myPager.setCurrentItem(index);

        // For admin, the first page hides "previous" and the last page hides "next"; a single mode
        // hides both. With three modes at index 1, both arrows show.
        if (clsGlobal.UserId.equalsIgnoreCase("ADMIN"))
            if (index == 0) {
                llPrevious.setVisibility(View.INVISIBLE);
                llNext.setVisibility(index == clsMgrMode.GetInstance().dtMode.Count() - 1 ? View.INVISIBLE : View.VISIBLE);
            } else if (index == clsMgrMode.GetInstance().dtMode.Count() - 1) {
                llPrevious.setVisibility(View.VISIBLE);
                llNext.setVisibility(View.INVISIBLE);
            }
            else {
                llPrevious.setVisibility(View.VISIBLE);
                llNext.setVisibility(View.VISIBLE);
            }
    }

    clsMyAdapter adapter;
    /**
     * The page count always follows dtMode, and each page is a freshly inflated vw_vp_mode view.
     * destroyItem and isViewFromObject cast the page object to LinearLayout, so that layout's root
     * must be a LinearLayout.
     */
    private class MyPagerAdapter extends PagerAdapter {
        public MyPagerAdapter(LayoutInflater inflater) {
        }

        @Override
        public int getCount() {
            return clsMgrMode.GetInstance().dtMode.Count();
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            View view = clsGlobal.Inflate(R.layout.vw_vp_mode);
            TextView tv = (TextView)view.findViewById(R.id.vp_main_txt_mode_name);
            // The name starts blank so that a position with no data row still shows an empty page
            // rather than failing.
            tv.setText("");
            clsDataTable.DataRow dr = clsMgrMode.GetInstance().dtMode.GetDataRows(position);
            if (dr != null) {
                tv.setText(clsMgrMode.GetInstance().GetModeNameTranslation(dr.GetData("ModeName").toString()));
            }

            ((ViewPager) collection).addView(view,0);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            ((ViewPager) collection).removeView((LinearLayout) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view==((LinearLayout)object);
        }
    }

    @Override
    public void OnActionBarBack() {
        // Going back from the action bar on the home screen asks the user to log out instead of
        // leaving the screen.
        GoBack();
    }

    void GoBack() {
        clsGlobal.ShowLogoutDialog();
    }
}
