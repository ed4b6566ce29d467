// Stand-in for the Adjust SDK's attribution, which can't be had here.
package com.adjust.sdk;

public class AdjustAttribution
{
	public String network;
}
