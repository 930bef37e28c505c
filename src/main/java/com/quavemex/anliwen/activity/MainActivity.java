/*
 * Hosts a four-tab bottom bar and swaps the tab fragments inside one content container. A tab's
 * fragment is created and added with a tag the first time it is chosen, and afterwards only shown.
 * The others are hidden in the same transaction, so each keeps its state across tab switches. On
 * start the exit flag in SharedConfiger is cleared and a version check begins. A second back press
 * within two seconds sets that flag and leaves. showShadow and dismissShadow toggle a dimming
 * layer for other code.
 */
package com.quavemex.anliwen.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavemex.anliwen.R;
import com.quavemex.anliwen.fragment.HomeFragment;
import com.quavemex.anliwen.fragment.ManageFragment;
import com.quavemex.anliwen.fragment.MineFragment;
import com.quavemex.anliwen.fragment.OrderFragment;
import com.quavemex.anliwen.util.ComConstant;
import com.quavemex.anliwen.util.SharedConfiger;
import com.quavemex.anliwen.util.update.UpdateVersion;

public class MainActivity extends Activity implements View.OnClickListener {

	/**
	 * Time of the last back press that showed the exit hint. A value of 0 means no press yet.
	 */
	private long exitTime = 0;
	/**
	 * 在Tab布局上显示首页图标的控件
	 */
	private ImageView homeImage;
	/**
	 * 在Tab布局上显示订单图标的控件
	 */
	private ImageView orderImage;
	/**
	 * 在Tab布局上显示管理图标的控件
	 */
	private ImageView manageImage;
	/**
	 * 在Tab布局上显示我的图标的控件
	 */
	private ImageView mineImage;
	/**
	 * Each tab fragment is null until it is first chosen or found by its tag in onCreate.
	 * setTabSelection and hideFragments rely on that null check.
	 */
	private HomeFragment homeFragment;
	private MineFragment mineFragment;
	private ManageFragment manageFragment;
	private OrderFragment orderFragment;
	/**
	 * 用于对Fragment进行管理
	 */
	private FragmentManager fragmentManager;
	/**
	 * 订单界面布局
	 */
	private View orderLayout;
	/**
	 * 管理界面布局
	 */
	private View manageLayout;
	/**
	 * 首页布局
	 */
	private View homeLayout;
	/**
	 * 我的界面布局
	 */
	private View mineLayout;

	/**
	 * 在Tab布局上显示首页标题的控件
	 */
	private TextView homeText;
	/**
	 * 在Tab布局上显示订单标题的控件
	 */
	private TextView orderText;
	/**
	 * 在Tab布局上显示管理标题的控件
	 */
	private TextView manageText;
	/**
	 * 在Tab布局上显示我的标题的控件
	 */
	private TextView mineText;
	/**
	 * 修饰菜单弹出的底下阴影层
	 */
	private View pop_deep_bg;
	String theme_color="#FD6089";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Clears the exit flag that onBackPressed sets on the way out.
		SharedConfiger
		.saveString(MainActivity.this, ComConstant.IsExit, "");
		// initViews must run before setTabSelection, which recolors the tab views.
		initViews();
		fragmentManager = getFragmentManager();
		// When the screen is recreated, the system has already restored the tabs' fragments;
		// they are looked up by tag so that none is added a second time.
		homeFragment = (HomeFragment) fragmentManager.findFragmentByTag("home");
		orderFragment = (OrderFragment) fragmentManager.findFragmentByTag("order");
		manageFragment = (ManageFragment) fragmentManager.findFragmentByTag("manage");
		mineFragment = (MineFragment) fragmentManager.findFragmentByTag("mine");
		// 第一次启动时选中第0个tab
		setTabSelection(0);
		UpdateVersionDetection();
	}
	//获取服务器版本，判断更新升级
	private void UpdateVersionDetection() {
		// Update files are saved under an Anliwen folder at the external storage root.
		String savePath = Environment.getExternalStorageDirectory().toString()+"/Anliwen/";
		UpdateVersion helper = new UpdateVersion(savePath,"anliwen", ComConstant.NET_URL,MainActivity.this);
		helper.checkVersion(5000, false);
	}

	/**
	 * 在这里获取到每个需要用到的控件的实例，并给它们设置好必要的点击事件。
	 */
	private void initViews() {
		homeLayout = findViewById(R.id.home_layout);
		orderLayout = findViewById(R.id.order_layout);
		manageLayout = findViewById(R.id.manage_layout);
		mineLayout = findViewById(R.id.mine_layout);
		homeImage = (ImageView) findViewById(R.id.home_image);
		orderImage = (ImageView) findViewById(R.id.order_image);
		manageImage = (ImageView) findViewById(R.id.manage_image);
		mineImage = (ImageView) findViewById(R.id.mine_image);
		homeText = (TextView) findViewById(R.id.home_text);
		orderText = (TextView) findViewById(R.id.order_text);
		manageText = (TextView) findViewById(R.id.manage_text);
		mineText = (TextView) findViewById(R.id.mine_text);
		pop_deep_bg = findViewById(R.id.pop_deep_bg);

		homeLayout.setOnClickListener(this);
		orderLayout.setOnClickListener(this);
		manageLayout.setOnClickListener(this);
		mineLayout.setOnClickListener(this);
	}

	/**
	 * 处理点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_layout:
			// 当点击了首页tab时，选中第0个tab
			setTabSelection(0);
			break;
		case R.id.order_layout:
			// 当点击了订单tab时，选中第1个tab
			setTabSelection(1);
			break;
		case R.id.manage_layout:
			// 当点击了管理tab时，选中第2个tab
			setTabSelection(2);
			break;
		case R.id.mine_layout:
			// 当点击了我的tab时，选中第3个tab
			setTabSelection(3);
			break;

		default:
			break;
		}
	}

	/**
	 * 根据传入的index参数来设置选中的tab页。
	 * 
	 * @param index
	 *            每个tab页对应的下标。0表示首页，1表示订单，2表示管理，3表示我的。
	 */
	private void setTabSelection(int index) {
		// 每次选中之前先清楚掉上次的选中状态
		clearSelection();
		// 开启一个Fragment事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
		hideFragments(transaction);
		// Index 3, and any value other than 0, 1 or 2, falls to default and selects the mine tab.
		// For example, setTabSelection(7) shows MineFragment.
		switch (index) {
		case 0:
			// 当点击了首页tab时，改变控件的图片和文字颜色
			homeImage.setImageResource(R.mipmap.home_main_on);
			homeText.setTextColor(getResources().getColor(R.color.theme_color));
			if (homeFragment == null) {
				// 如果homeFragment为空，则创建一个并添加到界面上
				homeFragment = new HomeFragment();
				// The tag lets onCreate find this fragment again after the screen is recreated.
				transaction.add(R.id.content, homeFragment, "home");
			} else {
				// 如果homeFragment不为空，则直接将它显示出来
				transaction.show(homeFragment);
			}
			break;

		case 1:
			// 当点击了订单tab时，改变控件的图片和文字颜色
			orderImage.setImageResource(R.mipmap.home_order_on);
			orderText.setTextColor(getResources()
					.getColor(R.color.theme_color));
			if (orderFragment == null) {
				// 如果orderFragment为空，则创建一个并添加到界面上
				orderFragment = new OrderFragment();
				transaction.add(R.id.content, orderFragment, "order");
			} else {
				// 如果orderFragment不为空，则直接将它显示出来
				transaction.show(orderFragment);
			}
			break;

		case 2:
			manageImage.setImageResource(R.mipmap.home_manage_on);
			manageText
					.setTextColor(getResources().getColor(R.color.theme_color));
			if (manageFragment == null) {
				// 如果manageFragment为空，则创建一个并添加到界面上
				manageFragment = new ManageFragment();
				transaction.add(R.id.content, manageFragment, "manage");
			} else {
				// 如果manageFragment不为空，则直接将它显示出来
				transaction.show(manageFragment);
			}
			break;
		default:
			// 当点击了我的tab时，改变控件的图片和文字颜色
			mineImage.setImageResource(R.mipmap.home_mine_on);
			mineText.setTextColor(getResources()
					.getColor(R.color.theme_color));
			if (mineFragment == null) {
				// 如果mineFragment为空，则创建一个并添加到界面上
				mineFragment = new MineFragment();
				transaction.add(R.id.content, mineFragment, "mine");
			} else {
				// 如果mineFragment不为空，则直接将它显示出来
				transaction.show(mineFragment);
			}
			break;
		}
		// The hides, shows and adds in this transaction take effect together once it runs, leaving
		// only the chosen fragment visible.
		transaction.commit();
	}

	/**
	 * 清除掉所有的选中状态。
	 */
	private void clearSelection() {
		// Resets all four tabs to the plain icon and #888888 text before setTabSelection
		// highlights one.
		homeImage.setImageResource(R.mipmap.home_main);
		homeText.setTextColor(Color.parseColor("#888888"));
		orderImage.setImageResource(R.mipmap.home_order);
		orderText.setTextColor(Color.parseColor("#888888"));
		manageImage.setImageResource(R.mipmap.home_manage);
		manageText.setTextColor(Color.parseColor("#888888"));
		mineImage.setImageResource(R.mipmap.home_mine);
		mineText.setTextColor(Color.parseColor("#888888"));

	}

	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// Fragments not created yet are skipped. Hidden ones stay attached and keep their state.
		if (homeFragment != null) {
			transaction.hide(homeFragment);
		}
		if (orderFragment != null) {
			transaction.hide(orderFragment);
		}
		if (manageFragment != null) {
			transaction.hide(manageFragment);
		}
		if (mineFragment != null) {
			transaction.hide(mineFragment);
		}
	}
	@Override
	public void onBackPressed() {

		// A first press, or one more than 2000 ms after the last hint, only shows the hint and
		// records the time. A press within 2000 ms stores the exit flag and lets the default back
		// handling finish the activity. For example, presses at 10000 and 11500 ms exit, while
		// presses at 10000 and 12500 ms just show the hint again.
		if (System.currentTimeMillis() - exitTime > 2000) {
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			SharedConfiger.saveString(this, ComConstant.IsExit,ComConstant.IsExit);
			super.onBackPressed();
		}
	}

	/**
	 * Public pair with dismissShadow that shows or hides the pop_deep_bg dimming layer.
	 */
	public void showShadow() {
		pop_deep_bg.setVisibility(View.VISIBLE);
	}

	public void dismissShadow() {
		pop_deep_bg.setVisibility(View.GONE);
	}
	
}
