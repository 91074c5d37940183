/*
 * Keeps a receiver and an intent in static fields and then starts itself. On resume it launches
 * that intent for a result, passes the result to the receiver and refreshes the launch pad list.
 * When no intent is pending and the launcher asks for a shortcut, it shows the add-launch dialog
 * instead. createShortcut must run before the activity starts, since onResume reads the static
 * intent.
 */
package com.dalvodex.gesturecontrol.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.WindowManager;

import com.dalvodex.gesturecontrol.OnResultEnum;
import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.launch.AddLaunchDialog;
import com.dalvodex.gesturecontrol.launch.Launch;

/**
 * Starts a stored shortcut intent for a result and forwards that result to a static receiver.
 * Started by the launcher's CREATE_SHORTCUT, it answers with a shortcut to a picked launch.
 */
public class CreateShortcutActivity extends Activity
{
	/**
	 * Gets the started intent's result, with the CREATE_SHORTCUT ordinal as request code.
	 */
	public interface ResultReceiver
	{
		public void onActivityResult( int requestCode, int resultCode, Intent data );
	}

	static final String TAG = "GestureControl";

	private static ResultReceiver resultReceiver;

	/**
	 * While non-null, every onResume starts it again; onActivityResult clears it.
	 */
	private static Intent shortcutIntent;

	public static void createShortcut( Context context, ResultReceiver receiver, Intent intent )
	{
		resultReceiver = receiver;
		shortcutIntent = intent;
		context.startActivity( new Intent( context, CreateShortcutActivity.class ) );
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
		// The request is answered: the picker is not started again on the next resume.
		if ( requestCode == OnResultEnum.CREATE_SHORTCUT.ordinal() )
		{
			shortcutIntent = null;
			finish();
		}
		// A result without data is not forwarded, and without a receiver the launch pad list is
		// not refreshed either.
		if ( requestCode == OnResultEnum.CREATE_SHORTCUT.ordinal() && data != null )
		{
			if(resultReceiver != null)
			{
				resultReceiver.onActivityResult( requestCode, resultCode, data );
				LaunchPadFragment.updateLaunchList();				
			}
		}

	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		setContentView( R.layout.empty_layout );
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT );
		// Only the flags of params reach the window, here FLAG_NOT_TOUCH_MODAL; its window type
		// and pixel format are not applied. The flags are set before super.onCreate.
		getWindow().setFlags( params.flags, params.flags );

		super.onCreate( savedInstanceState );
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if ( shortcutIntent != null )
		{
			startActivityForResult( shortcutIntent, OnResultEnum.CREATE_SHORTCUT.ordinal() );
		}
		else if ( Intent.ACTION_CREATE_SHORTCUT.equals( getIntent().getAction() ) )
		{
			answerLauncher();
		}

	}

	/**
	 * The launcher asks for a home-screen shortcut: the picked launch is handed back as a shortcut
	 * that ActionActivity runs.
	 */
	private void answerLauncher()
	{
		AddLaunchDialog dialog = new AddLaunchDialog( this ) {
			@Override
			public void setResult( Launch launch )
			{
				Intent action = new Intent( CreateShortcutActivity.this, ActionActivity.class );
				// The launch travels as its URI string under the launch extra, so the shortcut
				// intent holds it as plain text.
				action.putExtra( "launch", launch.toURI( 0 ) );
				Intent shortcut = new Intent();
				shortcut.putExtra( Intent.EXTRA_SHORTCUT_INTENT, action );
				shortcut.putExtra( Intent.EXTRA_SHORTCUT_NAME, launch.getTitle( CreateShortcutActivity.this ).toString() );
				shortcut.putExtra( Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
						Intent.ShortcutIconResource.fromContext( CreateShortcutActivity.this, R.drawable.ic_launcher ) );
				// RESULT_OK goes back only once a launch is picked; if the dialog closes without
				// one, the launcher gets the activity's default canceled result.
				CreateShortcutActivity.this.setResult( RESULT_OK, shortcut );
			}
		};
		dialog.setOnDismissListener( new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss( DialogInterface d )
			{
				// Any dismissal ends the activity, so the launcher always gets an answer.
				finish();
			}
		} );
		dialog.show();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}
}
