/*
 * Bridges a Unity game object to the Play Games video capture API. init builds an instance whose
 * constructor creates a GoogleApiClient with the Games API and scope and starts connecting it.
 * When the client reports onConnected, the instance sets its connected flag, registers itself as
 * the capture-overlay listener and notifies Unity. IsRecordingSupported and StartCapture return
 * false until that flag is set. Overlay state changes and connection suspensions are forwarded to
 * the same Unity game object as string messages.
 */
package com.elvalia.gpgsvideorecorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.video.Videos;
import com.unity3d.player.UnityPlayer;

/**
 * One object serves as both the connection callback and the overlay listener, so every event it
 * forwards goes to the single game object name given to init.
 */
public class VideoRecorder implements Videos.CaptureOverlayStateListener, GoogleApiClient.ConnectionCallbacks
{
	// Log
	private static final String LOG_TAG = "GPGSVideoRecorder";
	// Callbacks
    private static final String CALLBACK_ON_CONNECTED = "OnConnected";
    /**
     * These are the method names invoked on the Unity game object, so the receiving script needs
     * methods with exactly these names.
     */
    private static final String CALLBACK_ON_CAPTURESTATECHANGE = "OnCaptureStateChange";
    private static final String CALLBACK_ON_CONNECTIONSUSPENDED = "OnConnectionSuspended";
    
    // GoogleApiClient instance
    private GoogleApiClient m_apiClient = null;
    
    // Activity instance
    private Activity m_activity = null;    
    // Activity GameObject
    private String m_gameObjectName = "";
    // Video recording state
    private State m_state = State.Unknown;
    // Is connected?
    private boolean m_connected = false;
    
    // States
    private enum State
    {
    	Unknown,
    	Recording,
    	Recorded
    };
    
	// Private constructor
	private VideoRecorder(Activity activity, String gameObjectName)
	{
		// Both fields are set before CheckInitialization because the builder needs m_activity and
		// later callbacks need the game object name.
		m_activity = activity;
		m_gameObjectName = gameObjectName;
		CheckInitialization();
	}
	
	// Init instance
	public static VideoRecorder init(Activity activity, String gameObjectName)
	{
		return new VideoRecorder(activity, gameObjectName);
	}
	
	// Create and connect the API client if there is none yet
	@SuppressWarnings("deprecation")
	private boolean CheckInitialization()
    {
        // The client is built only once, so a later call from Connect leaves an existing client in
        // place.
        if (m_apiClient == null)
        {
        	try
        	{
        		Log.d(LOG_TAG, "Creating new GoogleApiClient instance.");
        		m_apiClient = new GoogleApiClient.Builder(m_activity).addApi(Games.API).addScope(Games.SCOPE_GAMES).build();
                if (m_apiClient == null)
                {
                	Log.e(LOG_TAG, "Can't create GoogleApiClient");
                	return false;
                }
            
                // Callbacks are registered before connect so that onConnected is delivered to this
                // instance.
                m_apiClient.registerConnectionCallbacks(this);          
                m_apiClient.connect();
        	}
        	catch (Exception e)
        	{
        		Log.e(LOG_TAG, "Error: " + e.toString());
        	}
        }
       	return true;
    }
	
	// Connect to play services
	public void Connect()
	{
		// After onConnected has set the flag, nothing is done. Otherwise a client is ensured and
		// asked to connect, and the outcome arrives later through onConnected.
		if (!m_connected)
		{
			CheckInitialization();
			if (m_apiClient != null)
			{    			
				Log.d(LOG_TAG, "Trying to connect to GPGS.");
				try
				{
					m_apiClient.connect();
				}
				catch (Exception e)
				{
					Log.e(LOG_TAG, "Can't Connect() " + e.toString());
				}
			}
		}
	}
	
	// Is mobile supports video recording?
	public boolean IsRecordingSupported()
	{
		// False is returned both before connection and when the check throws, as well as when
		// capture is unsupported.
		if (m_connected)
		{
			try
			{
				boolean supported = Games.Videos.isCaptureSupported(m_apiClient);
				Log.d(LOG_TAG, "Capture supported: " + supported);
				return supported;
			}
			catch (Exception ex)
			{
				Log.e(LOG_TAG, "Cannot check IsRecordingSupported() : " + ex.toString());
			}
		}
		
		return false;
	}
	
	// Start capture video session
    public boolean StartCapture()
    {
       	if (m_connected)
        {
           	try
           	{
           		Intent intent = Games.Videos.getCaptureOverlayIntent(m_apiClient);
           		if(intent == null)
           		{
           			Log.e(LOG_TAG, "Cant find overlay intent for video recorder.");
           			return false;
           		}
           		
           		// The overlay opens as a separate activity with request code 777, so its result
           		// goes to the activity's onActivityResult.
           		m_activity.startActivityForResult(intent, 777);
           		Log.d(LOG_TAG, "Starting recording overlay!");
           		return true;
           	}
          	catch (Exception e)
	        {
          		Log.e(LOG_TAG, "Can't StartCapture() " + e.toString());
          	}
        }
        else
        	Log.w(LOG_TAG, "Cant find api client for start capture!");
		
		return false;
    }
	
	@Override
	public void onCaptureOverlayStateChanged(int overlayState) 
	{
		Log.d(LOG_TAG, "Capturing state changed to : " + overlayState);
		// Only states 2 and 3 update m_state. Any other value leaves it as it was, but every value
		// is still forwarded to Unity.
		switch (overlayState)
		{
		case 2:
			m_state = State.Recording;
			break;
		case 3:
			m_state = State.Recorded;
			break;
		default:
			break;
		}
		
		// A Unity message carries one string, so the int is sent as its decimal text; for example,
		// 3 becomes "3".
		String value = String.valueOf(overlayState);
        UnityPlayer.UnitySendMessage(m_gameObjectName, CALLBACK_ON_CAPTURESTATECHANGE, value);
	}

	@Override
	public void onConnectionSuspended(int cause)
	{
		Log.d(LOG_TAG, "Google play client suspended to state: " + cause);
		String value = String.valueOf(cause);
        UnityPlayer.UnitySendMessage(m_gameObjectName, CALLBACK_ON_CONNECTIONSUSPENDED, value);
	}

	@Override
	public void onConnected(Bundle connectionHint)
	{
		m_connected = true;
		Log.d(LOG_TAG, "Google play client connected!");
		// The overlay listener is registered only after connecting, so state changes reach this
		// object only from then on.
		Games.Videos.registerCaptureOverlayStateChangedListener(m_apiClient, VideoRecorder.this);
		// Unity is told of the connection with an empty payload; the message name alone carries
		// the event.
		UnityPlayer.UnitySendMessage(m_gameObjectName, CALLBACK_ON_CONNECTED, "");
	}
}
