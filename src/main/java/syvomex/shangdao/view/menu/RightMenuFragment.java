/*
 * Drives the right-hand slide menu. onCreateView inflates the layout, gets the social service
 * keyed "shangdao", finds the views and makes this fragment the click listener for all eight
 * clickable ones. Each onResume shows either the login button or the counters panel, depending on
 * Globe.isLogin, and reloads the four counters from RmsAdapter. onClick sends each entry to its
 * screen; entries that need an account go to the login screen when logged out. The share entry
 * builds WeChat, Weibo, QQ and QZone content on mController and opens the share panel.
 */
package syvomex.shangdao.view.menu;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMWXHandler;

import syvomex.shangdao.BaseFragment;
import syvomex.shangdao.R;
import syvomex.shangdao.db.RmsAdapter;
import syvomex.shangdao.utils.FileUtil;
import syvomex.shangdao.utils.Globe;
import syvomex.shangdao.view.AboutThinkTankScreen;
import syvomex.shangdao.view.CollectThinkTankScreen;
import syvomex.shangdao.view.LoginThinkTankScreen;
import syvomex.shangdao.view.RecommendThinkTankScreen;
import syvomex.shangdao.view.SearchThinkTankScreen;
import syvomex.shangdao.view.SettingThinkTankScreen;
import syvomex.shangdao.view.UserInfoThinkTankScreen;

public class RightMenuFragment extends BaseFragment implements View.OnClickListener {
	// 用户登录按钮
	private Button loginBtn;
	/**
	 * Panel holding the four counter TextViews; visible only while Globe.isLogin is true, hidden
	 * with the counters otherwise.
	 */
	private View right_menu_nums;
	private TextView ringht_menu_collect_tv,ringht_menu_zan_tv,ringht_menu_share_tv,ringht_menu_comment_tv;
	// 收藏
	private TextView right_menu_collect, right_menu_share, right_menu_recommend,
			right_menu_search, right_menu_setting, right_menu_about;
	private ImageView right_menu_userhead;
	
	/**
	 * Assigned in onCreateView, so onClick and sendByWX must not run before the view has been
	 * created.
	 */
	private UMSocialService mController = null;	
	
	private RmsAdapter rms;
	/**
	 * Rebuilt in every onResume from a string resource plus the share link; the share entry reads
	 * it as it stood at the last resume.
	 */
	private String sharedText = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rightmenu_layout, null);
		// All share settings made later in onClick and sendByWX are stored on this one service
		// object, so each share click adds to the same config.
		mController = UMServiceFactory.getUMSocialService("shangdao", RequestType.SOCIAL);
		
		// initResourse must come before setListener, because setListener dereferences the fields
		// it assigns.
		initResourse(view);
		setListener();
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The adapter is fetched once and kept across later resumes.
		if(rms == null){
			rms = RmsAdapter.get();
		}
		if(Globe.isLogin){
			loginBtn.setVisibility(View.GONE);
			right_menu_nums.setVisibility(View.VISIBLE);
		}else{
			loginBtn.setVisibility(View.VISIBLE);
			right_menu_nums.setVisibility(View.GONE);
		}
		sharedText = getResources().getString(R.string.share_text_right) + "http://www.share-portal.example/al";
		// The counters are loaded whatever the login state; when logged out they are only hidden
		// with their panel, not cleared.
		ringht_menu_collect_tv.setText(rms.getString(Globe.KEY_ICOLLECT));
		rms.close();
		ringht_menu_zan_tv.setText(rms.getString(Globe.KEY_IZAN));
		rms.close();
		ringht_menu_share_tv.setText(rms.getString(Globe.KEY_ISHARE));
		rms.close();
		ringht_menu_comment_tv.setText(rms.getString(Globe.KEY_ICOMMENT));
		rms.close();
	}

	@Override
	protected void initResourse(View fview) {
		// findViewById returns null for an id missing from the layout, which would make
		// setListener or onResume throw a NullPointerException.
		loginBtn = (Button) fview.findViewById(R.id.right_menu_loginbtn);
		right_menu_nums = fview.findViewById(R.id.right_menu_nums);
		
		ringht_menu_collect_tv = (TextView) fview.findViewById(R.id.ringht_menu_collect_tv);
		ringht_menu_zan_tv = (TextView) fview.findViewById(R.id.ringht_menu_zan_tv);
		ringht_menu_comment_tv = (TextView) fview.findViewById(R.id.ringht_menu_comment_tv);
		ringht_menu_share_tv = (TextView) fview.findViewById(R.id.ringht_menu_share_tv);

		
		right_menu_collect = (TextView) fview
				.findViewById(R.id.right_menu_collect);
		right_menu_share = (TextView) fview.findViewById(R.id.right_menu_share);
		right_menu_recommend = (TextView) fview
				.findViewById(R.id.right_menu_recommend);
		right_menu_search = (TextView) fview.findViewById(R.id.right_menu_search);
		right_menu_setting = (TextView) fview
				.findViewById(R.id.right_menu_setting);
		right_menu_about = (TextView) fview.findViewById(R.id.right_menu_about);
		
		right_menu_userhead = (ImageView) fview
				.findViewById(R.id.right_menu_userhead);
		
		
	}

	@Override
	protected void setListener() {
		loginBtn.setOnClickListener(this);
		right_menu_collect.setOnClickListener(this);
		right_menu_share.setOnClickListener(this);
		right_menu_recommend.setOnClickListener(this);
		right_menu_search.setOnClickListener(this);
		right_menu_setting.setOnClickListener(this);
		right_menu_about.setOnClickListener(this);
		right_menu_userhead.setOnClickListener(this);

	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		// The user head, collect and recommend entries check Globe.isLogin and fall back to the
		// login screen; search, setting and about always open directly.
		switch (v.getId()) {
		case R.id.right_menu_userhead:
			if(Globe.isLogin){
				startActivity(UserInfoThinkTankScreen.class);
			}else{
				startActivity(LoginThinkTankScreen.class);
			}
			break;
		case R.id.right_menu_loginbtn:
			startActivity(LoginThinkTankScreen.class);
			break;
		case R.id.right_menu_collect:
			if(Globe.isLogin){
				startActivity(CollectThinkTankScreen.class);
			}else{
				startActivity(LoginThinkTankScreen.class);
			}
			break;
		case R.id.right_menu_share:
			// The cast requires FileUtil.getDrawable to return a BitmapDrawable; any other
			// Drawable type throws a ClassCastException here.
			Drawable dw = FileUtil.getDrawable(getActivity());
			Bitmap bitmap = ((BitmapDrawable) dw).getBitmap();
			// Puts the scaled image and the share text on mController before the platform setup
			// and the QZone content below.
			sendByWX(Globe.shareName, sharedText,bitmap,true);
			
			//设置朋友圈的分享title和url
			UMWXHandler wxCircleHandler = mController.getConfig().supportWXCirclePlatform(getActivity(), Globe.WxID, "http://www.share-portal.example/al");
			// The circle title comes from a different string resource than sharedText, which uses
			// share_text_right.
			wxCircleHandler.setCircleTitle(getResources().getString(R.string.share_text));
			
			//设置支持微信好友
			mController.getConfig().supportWXPlatform(getActivity(), Globe.WxID, "http://www.share-portal.example/al");
			mController.getConfig().setSsoHandler(new SinaSsoHandler());
			mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
			mController.getConfig().supportQQPlatform(getActivity(), Globe.QqID, Globe.QqKey,"http://www.share-portal.example/al");
			mController.getConfig().setSsoHandler(new QZoneSsoHandler(getActivity(),Globe.QqID,Globe.QqKey));
			mController.setShareContent(sharedText);
			//设置分享内容，跳转URL
			UMImage urlImage = new UMImage(getActivity(), Globe.shareUrl);
			
			QZoneShareContent qzone = new QZoneShareContent();
			qzone.setShareContent(sharedText);
			qzone.setTargetUrl("http://www.share-portal.example/al");
			qzone.setTitle(Globe.shareName);
			qzone.setShareImage(urlImage);
			mController.setShareMedia(qzone);
			
			SocializeConfig config  = mController.getConfig();
			// Sets the order of the platforms in the share panel; QQ is removed first, so the
			// panel does not list it even though QQ support is configured above.
			SHARE_MEDIA[] platforms = new SHARE_MEDIA[]{SHARE_MEDIA.SINA,SHARE_MEDIA.TENCENT,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QZONE,SHARE_MEDIA.WEIXIN,SHARE_MEDIA.RENREN,SHARE_MEDIA.SMS,SHARE_MEDIA.EMAIL}; 
			config.removePlatform(SHARE_MEDIA.QQ);
			config.setPlatformOrder(platforms);
			
			// Must come last, after every platform, content and order setting above has been
			// applied to mController.
			mController.openShare(getActivity(), false);
			
			break;
		case R.id.right_menu_recommend:
			if(Globe.isLogin){
				startActivity(RecommendThinkTankScreen.class);
			}else{
				startActivity(LoginThinkTankScreen.class);
			}
			break;
		case R.id.right_menu_search:
			startActivity(SearchThinkTankScreen.class);
			break;
		case R.id.right_menu_setting:
			startActivity(SettingThinkTankScreen.class);
			break;
		case R.id.right_menu_about:
			startActivity(AboutThinkTankScreen.class);
			break;
		default:
			break;
		}
	}
	/**
	 * Registers the WeChat friends platform, then sets the share media and text on mController.
	 * When bitmap is non-null, it is scaled to a fixed 100×100 pixels (a 512×300 image ends up
	 * 100×100, so its aspect ratio is lost) and given the title and link. When bitmap is null,
	 * only the text is set.
	 */
	private void sendByWX(String title,String content,Bitmap bitmap,boolean isImage){
		
		mController.getConfig().supportWXPlatform(getActivity(), Globe.WxID, "http://www.share-portal.example/al");
		if(bitmap != null){
			//设置分享图片的title和url
			Bitmap btp = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
			UMImage umPic = new UMImage(getActivity(), btp);
			umPic.setTitle(title);
			umPic.setTargetUrl("http://www.share-portal.example/al");
			mController.setShareMedia(umPic);
		}
		mController.setShareContent(content);
		
	}
	
}
