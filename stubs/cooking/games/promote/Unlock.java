package cooking.games.promote;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the maker's ads and in-app purchase service, which can't be had here. It shows no
 * ad and answers "not unlocked"; only a test's own call to setUnlocked may change that answer.
 */
public class Unlock {

	private static Unlock sharedUnlock;
	private Context context;
	private boolean unlocked = false;

	private Unlock() {
	}

	public static synchronized Unlock getSharedUnlock(Context context) {
		if (sharedUnlock == null) {
			sharedUnlock = new Unlock();
		}
		sharedUnlock.context = context.getApplicationContext();
		return sharedUnlock;
	}

	public boolean hasUnlocked() {
		return unlocked;
	}

	/** For tests only: the app never calls it. */
	public void setUnlocked(boolean unlocked) {
		this.unlocked = unlocked;
	}

	public void showAd() {
	}

	public void showUnlockPoster() {
		Toast.makeText(context, "This item is locked.", Toast.LENGTH_SHORT).show();
	}
}
