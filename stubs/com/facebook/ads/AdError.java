// Stand-in for the Audience Network SDK class of the same name: it serves no ads; every load answers no fill.
package com.facebook.ads;

public class AdError {
}
