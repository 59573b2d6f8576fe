// Stand-in for the old AdMob SDK's ad request (com.google.ads.AdRequest), which can't be had
// here: a plain object. Own code written from the app's calls.
package com.google.ads;

public class AdRequest {
}
