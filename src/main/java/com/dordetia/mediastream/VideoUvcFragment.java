/*
 * Fragment that VideoUvcActivityManager places into its container; both constructors have empty
 * bodies and store none of their arguments.
 */
package com.dordetia.mediastream;

import android.support.v4.app.Fragment;

public class VideoUvcFragment extends Fragment {

	public VideoUvcFragment() 
	{
		
	}
	
	public VideoUvcFragment(VideoUvcActivityManager videoActivityManager,
			boolean b, int fragmentContainerArg1,
			int fragmentContainerArg2, int fragmentContainerArg3) 
	{
		
	}
}
