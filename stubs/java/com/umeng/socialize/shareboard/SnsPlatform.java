// Stand-in for the share SDK's share-board entry, written for this project (only passed to ShareBoardlistener).
package com.umeng.socialize.shareboard;

public class SnsPlatform {
}
