/*
 * Sets up process-wide libraries when the app process starts and turns incoming Rong push messages
 * into system notifications. onCreate runs the setup in this order: Volley, a first ImageLoader
 * setup, ActiveAndroid, sharing-platform keys, Rong only in the main or push process, a replacing
 * ImageLoader setup, and finally the push listener. getCurProcessName finds the current process
 * name by matching this pid among the running processes. sendNotification builds one notification
 * whose wording depends on whether the push came from a group.
 */
package application;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.activeandroid.ActiveAndroid;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.utils.Log;
import com.pridarix.HomeActivity;
import com.pridarix.R;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.notification.PushNotificationMessage;

import util.MyVolley;

/**
 * App在onCreate()方法里面进行各种初始化，包括ImageLoader的初始化，Volley的初始化，ActiveAndroid的初始化，还有融云的初始化，其中融云的初始化根据使用的进程来区分初始化，主进程和名为"io.rong.push"的进程。
 * 还有调用RongIMClient.setOnReceivePushMessageListener监听是否有消息推送过来，如果有收到消息，则SendNotification
 */
public class tourismapp extends Application{
	public void onCreate() {
		super.onCreate();
		MyVolley.init(this);
		initImageLoader(getApplicationContext());
		ActiveAndroid.initialize(getApplicationContext());
		
		PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		
        // Rong is initialised only when the current process is the main process (its name equals
        // the package name) or the io.rong.push process; if no running process matches this pid
        // the name is null, both comparisons fail and Rong is skipped.
        if (getApplicationInfo().packageName.equals(getCurProcessName(getApplicationContext())) ||
                "io.rong.push".equals(getCurProcessName(getApplicationContext()))) {
        	String curProcessName = getCurProcessName(getApplicationContext());
        	Log.i("进程", curProcessName);
            RongIMClient.init(this);
          }
        //UIL必须初始化的
		ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration    
        .Builder(getApplicationContext())    
        .denyCacheImageMultipleSizesInMemory()    
        .memoryCache(new LruMemoryCache(2 * 1024 * 1024))    
        .memoryCacheSize(2 * 1024 * 1024)       
        .discCacheSize(50 * 1024 * 1024)       
        .denyCacheImageMultipleSizesInMemory()    
        .discCacheFileNameGenerator(new Md5FileNameGenerator())    
        .tasksProcessingOrder(QueueProcessingType.LIFO)    
        .discCacheFileCount(100) //缓存的文件数量    
        .build();    
        
		// The replacing configuration keeps a 2 MB LRU memory cache (2 * 1024 * 1024 = 2,097,152
		// bytes) and a 50 MB disc cache capped at 100 MD5-named files, and runs the newest queued
		// task first.
		ImageLoader.getInstance().destroy(); // 已由 initImageLoader 初始化，先销毁，此处配置才生效
		ImageLoader.getInstance().init(imageLoaderConfiguration);  
		
        // The notification parts come from the conversation type: group pushes get the fixed label
        // 群消息 and an empty sender, while all other pushes get the sender name followed by " : " in
        // front of the content.
        RongIMClient.setOnReceivePushMessageListener(new RongIMClient.OnReceivePushMessageListener() {
            @Override
            public boolean onReceivePushMessage(PushNotificationMessage message) {
                //判断消息类型
                String pushContent = message.getPushContent();
              Conversation.ConversationType conversationType = message.getConversationType();
              String isgroup="";
              String senderName="";
              if (conversationType==Conversation.ConversationType.GROUP) {
			    	senderName="";
			    	isgroup="群消息";
			    	sendNotification(pushContent,senderName,isgroup,conversationType);
			  }else{
				  isgroup="";
			      // For example, a private push from sender A with content "hi" gives senderName
			      // "A : ", and the notification title reads "A : hi".
			      senderName=message.getSenderName()+" : ";
			      sendNotification(pushContent,senderName,isgroup,conversationType);
			  }
                return true;
            }
        });
 	}

	/**
	 * Scans the running app processes linearly and returns the name of the one whose pid equals
	 * this process's pid, or null when none matches.
	 */
	public static String getCurProcessName(Context context) {
		  int pid = android.os.Process.myPid();
		  ActivityManager activityManager = (ActivityManager) context
		    .getSystemService(Context.ACTIVITY_SERVICE);
		  for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
		    .getRunningAppProcesses()) {
		   if (appProcess.pid == pid) {
		    return appProcess.processName;
		   }
		  }
		  return null;
	}
	/**
	 * First ImageLoader setup: thread priority lowered to NORM_PRIORITY - 2 (5 - 2 = 3), an
	 * MD5-named 10 MB disk cache, LIFO task order and debug logs. onCreate later destroys it and
	 * installs another configuration.
	 */
	public static void initImageLoader(Context context) {
		// This configuration tuning is custom. You can tune every option, you may tune some of them,
		// or you can create default configuration by
		//  ImageLoaderConfiguration.createDefault(this);
		// method.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(10 * 1024 * 1024) // 10 Mb
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs() // Remove for release app
				.build();
		// Initialize ImageLoader with configuration.

		ImageLoader.getInstance().init(config);
	}
	/**
	 * Posts the push as one notification that opens HomeActivity when tapped.
	 */
	public void sendNotification(String pushContent,String sendname,String group,Conversation.ConversationType converstationtype) {
		NotificationManager nm = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification nf = new Notification(R.drawable.ic_launcher, sendname + pushContent,
				System.currentTimeMillis());
		// FLAG_AUTO_CANCEL removes the notification once the user taps it.
		nf.flags = Notification.FLAG_AUTO_CANCEL;
		Intent in = new Intent();
		in.setClass(getApplicationContext(),
				HomeActivity.class);
		// Request code 0 with FLAG_UPDATE_CURRENT keeps a single PendingIntent for HomeActivity
		// and updates it on each call rather than adding another.
		PendingIntent pi = PendingIntent.getActivity(this, 0, in,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// For a group, the title is the group label and the text is the content, because sendname
		// is empty. Otherwise the whole "sender : content" string is the title and the text is
		// empty.
		if (converstationtype==Conversation.ConversationType.GROUP) {
			nf.setLatestEventInfo(this, group, sendname + pushContent,
					pi);
		}else{
			nf.setLatestEventInfo(this, sendname + pushContent, "",
					pi);
		}
		// The fixed id 1 makes each new push replace the previous notification instead of
		// stacking.
		nm.notify(1, nf);
 }
}
