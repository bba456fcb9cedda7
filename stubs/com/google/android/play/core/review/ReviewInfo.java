// Stand-in for the Play Store's review service: what a review request gives.
package com.google.android.play.core.review;

public final class ReviewInfo {
}
