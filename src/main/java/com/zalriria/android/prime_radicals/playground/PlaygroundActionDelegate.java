/*
 * Declares actions an implementer carries out on request: showing gallery, folder, search, media
 * items or a photo feed, and launching another app's component.
 */
package com.zalriria.android.prime_radicals.playground;

import com.zalriria.common.item.Item;

////////////////////////////////////////////////////////////////////////////////
public interface PlaygroundActionDelegate
{
	////////////////////////////////////////////////////////
	// Methods
	////////////////////////////////////////////////////////
	
	void showGallery();
	
	/**
	 * Identifies the target by package name and class name.
	 */
	void launchApplication(String aPackage, String aClass);
	
	void showFolder(String aFolderId);
	
	void showMediaItem(Item anItem);
	void showSearchedMediaItem(Item anItem);
	
	void showSearch();
	
	void showPhotoFeed(String aFeedType, String aPostId);
}
