/*
 * Shows random jokes from one category, or from the favorites when the category id is "favorite",
 * and shows each joke in the pool once before any joke repeats. populateData empties the pool,
 * fills it from the cache, shows a joke at once, then for real categories fetches the jokes from
 * the network, merges them and caches them. nextJoke draws ids at random from mJokesId, the ids
 * not yet shown in the current round, and refills it from the pool's keys when it runs out. The
 * buttons share, copy and favorite the current joke, the notification retries after an error, and
 * the next button moves to another joke.
 */
package com.elnorix.materialapplication.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnorix.materialapplication.R;
import com.elnorix.materialapplication.activity.MainActivity;
import com.elnorix.materialapplication.service.ApiClient;
import com.elnorix.materialapplication.service.JokeData;
import com.elnorix.materialapplication.service.JokeListData;
import com.elnorix.materialapplication.utils.CacheManager;
import com.software.shell.fab.ActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link JokeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class JokeFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "JokeFragment";
    private static final String ARG_CATEGORY_ID = "CATEGORY_ID";
    private static final String ARG_CATEGORY_NAME = "CATEGORY_NAME";
    private TextView mCategoryHeaderText;
    private String mCategoryId;
    private String mCategoryName;
    /**
     * The joke pool keyed by joke id, so a joke that arrives again replaces the old entry instead
     * of being added twice.
     */
    private HashMap<String, JokeData> mJokesMap;
    /**
     * The ids not yet shown in this round; nextJoke removes from it and refills it from
     * mJokesMap's keys once it is empty.
     */
    private List<String> mJokesId;
    private TextView mNotificationText;
    private LinearLayout mNotificationView;
    private TextView mJokeText;
    private ActionButton mNextButton;
    private ImageButton mShareAction;
    private ImageButton mFavoriteAction;
    /**
     * Set only by a failed fetch and cleared by populateData; the notification tap retries only
     * while it is set.
     */
    private boolean mHasError;
    /**
     * Stays null until a joke is shown, and share, copy and favorite do nothing while it is null.
     */
    private JokeData mCurrentJoke;
    /**
     * The running request for the shown category's jokes.
     */
    private Subscription mJokesSubscription;
    ClipboardManager mClipboard;

    public JokeFragment() {
        mHasError = false;
    }

    /**
     * The id and name travel in the arguments bundle, which onCreate reads back.
     */
    public static JokeFragment newInstance(String categoryId, String categoryName) {
        JokeFragment fragment = new JokeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CATEGORY_ID, categoryId);
        args.putString(ARG_CATEGORY_NAME, categoryName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs onCreate and onCreateView to have run, since populateData uses the pool and the views
     * those methods create.
     */
    public void setCategoryId(String categoryId, String name) {
        mCategoryId = categoryId;
        mCategoryName = name;
        populateData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the id and name stay as they are, and the header falls back to the
        // plain category text.
        if (getArguments() != null) {
            mCategoryId = getArguments().getString(ARG_CATEGORY_ID);
            mCategoryName = getArguments().getString(ARG_CATEGORY_NAME);
        }
        // The collections are created here, before onCreateView calls populateData, which clears
        // them.
        mJokesMap = new HashMap<>();
        mJokesId = new ArrayList<>();
        mClipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_joke, container, false);
        mJokeText = (TextView) view.findViewById(R.id.joke);
        mJokeText.setMovementMethod(new ScrollingMovementMethod());
        mCategoryHeaderText = (TextView) view.findViewById(R.id.categoryHeader);
        mNotificationView = (LinearLayout) view.findViewById(R.id.NotificationLayout);
        mNotificationText = (TextView) view.findViewById(R.id.NotificationText);
        mNextButton = (ActionButton) view.findViewById(R.id.next_button);
        mNextButton.playShowAnimation();

        mShareAction = (ImageButton) view.findViewById(R.id.ic_share);
        mFavoriteAction = (ImageButton) view.findViewById(R.id.ic_favorite);
        mNextButton.setOnClickListener(this);
        mShareAction.setOnClickListener(this);
        mFavoriteAction.setOnClickListener(this);
        mNotificationView.setOnClickListener(this);
        view.findViewById(R.id.ic_copy).setOnClickListener(this);

        // Runs on every view creation, so returning to the fragment reloads the pool and starts a
        // new request.
        populateData();
        return view;
    }

    /**
     * With ids a, b and c, a full round is [a,b,c]; a draw of b leaves [a,c], and after three
     * draws the fourth call refills the round with all three. On an empty pool nothing changes,
     * the loading notice stays and the next button stays hidden.
     */
    private void nextJoke() {
        if (!mJokesMap.isEmpty()) {
            if (mJokesId.isEmpty()) {
                mJokesId = new ArrayList<>(mJokesMap.keySet());
            }
            // remove(int) removes by index, and the index is always below the current size.
            String id = mJokesId.remove(new Random().nextInt(mJokesId.size()));
            mCurrentJoke = mJokesMap.get(id);
            mNotificationView.setVisibility(View.GONE);
            mJokeText.setText(mCurrentJoke.getJoke());
            // Resets the scroll left over from a longer joke that was scrolled down.
            mJokeText.scrollTo(0, 0);

            // The icon shows whether this joke is a favorite in the cache right now.
            if (CacheManager.getInstance().getFavorite(mCurrentJoke.getId()) != null) {
                mFavoriteAction.setImageResource(R.drawable.ic_action_favorite_red);
            } else {
                mFavoriteAction.setImageResource(R.drawable.ic_action_favorite_outline);
            }

            // Shows the next button again after onClick hid it, but only when a joke was shown.
            if (mNextButton.isHidden()) {
                mNextButton.playShowAnimation();
            }
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDestroyView() {
        // Cancels the fetch so its callbacks do not touch views of a destroyed layout.
        super.onDestroyView();
        if (mJokesSubscription != null) {
            mJokesSubscription.unsubscribe();
        }
    }

    private void populateData() {
        mHasError = false;
        reset();
        // "favorite" is the special id for the favorites list, which is read only from the cache
        // and never fetched.
        if ("favorite".equals(mCategoryId)) {
            populateList(CacheManager.getInstance().getFavorites());
            mCategoryHeaderText.setText(getString(R.string.favorite).toUpperCase());
        } else {
            // A category with no cached jokes gives null, which populateList skips.
            populateList(CacheManager.getInstance().getJokesCached(mCategoryId));
            if (mCategoryName != null) {
                mCategoryHeaderText.setText(String.format(getString(R.string.category_header_format), mCategoryName));
            } else {
                mCategoryHeaderText.setText(getString(R.string.category_header));
            }
        }
        // Shows a cached joke before the network answers; when the cache is empty the loading
        // notice stays.
        nextJoke();
        final ApiClient apiClient = new ApiClient(getActivity());
        // The previous category's request must not add its jokes to this one, nor cache them
        // under its id.
        if (mJokesSubscription != null) {
            mJokesSubscription.unsubscribe();
        }
        // isAdded keeps a detached fragment from starting a request.
        if (isAdded() && !"favorite".equals(mCategoryId)) {
            mJokesSubscription = apiClient.getJokes(mCategoryId).subscribeOn(
                    Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    new Subscriber<JokeListData>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, e.getMessage());
                            // The message replaces the loading text and can be seen only while no
                            // joke is shown, since nextJoke hides the notification.
                            mNotificationText.setText("Por favor, verifica tu conexión a Internet");
                            mHasError = true;
                        }

                        @Override
                        public void onNext(JokeListData jokeListData) {
                            // Fetched jokes join the pool, and only the new ones enter the current
                            // round.
                            populateList(jokeListData);
                            // Checked before storing, so a null result means nothing came from the
                            // cache and no joke is shown yet; if a cached joke is on screen, it
                            // stays there.
                            if (CacheManager.getInstance().getJokesCached(mCategoryId) == null) {
                                nextJoke();
                            }
                            // The cache entry is replaced only after a successful fetch; on an
                            // error the old cached jokes stay.
                            CacheManager.getInstance().storeJokeListData(mCategoryId, jokeListData);
                        }
                    });
        }
    }

    /**
     * A null list, such as a category with no cache, adds nothing.
     */
    private void populateList(JokeListData jokeListData) {
        if (jokeListData != null) {
            for (JokeData jokeData : jokeListData.getJokesList()) {
                // Only a joke new to the pool joins the current round, so a fetch that repeats
                // the cached jokes brings back none already shown.
                if (mJokesMap.put(jokeData.getId(), jokeData) == null) {
                    mJokesId.add(jokeData.getId());
                }
            }
        }
    }

    private void reset() {
        mJokesMap.clear();
        mJokesId.clear();
        mCurrentJoke = null;
        // The notification shows "Cargando..." until nextJoke hides it, and stays visible if the
        // pool stays empty.
        mNotificationView.setVisibility(View.VISIBLE);
        mNotificationText.setText("Cargando...");
        mJokeText.setText("");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ic_share:
                if (mCurrentJoke != null) {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    // The text sent is the joke followed by the app's link string.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, mCurrentJoke.getJoke() + " " + getString(R.string.link));
                    getActivity().startActivity(Intent.createChooser(shareIntent, "Share"));
                }
                break;

            case R.id.ic_copy:
                if (mCurrentJoke != null) {
                    ClipData clip = ClipData.newPlainText("text", mCurrentJoke.getJoke());
                    mClipboard.setPrimaryClip(clip);
                    Toast.makeText(getActivity(), "Copiado!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ic_favorite:
                if (mCurrentJoke != null) {
                    // Toggles the joke in the favorites, then reads the cache again so the icon
                    // shows the result.
                    CacheManager.getInstance().addOrRemoveFavorites(mCurrentJoke);
                    if (CacheManager.getInstance().getFavorite(mCurrentJoke.getId()) != null) {
                        mFavoriteAction.setImageResource(R.drawable.ic_action_favorite_red);
                    } else {
                        mFavoriteAction.setImageResource(R.drawable.ic_action_favorite_outline);
                    }
                    ((MainActivity)getActivity()).refreshFavorites();
                }
                break;
            case R.id.NotificationLayout:
                // The notification is tappable at all times, but it reloads only after a failed
                // fetch.
                if (mHasError) {
                    populateData();
                }
                break;
            case R.id.next_button:
                // Hidden here; nextJoke shows it again if it can show a joke.
                mNextButton.playHideAnimation();
                nextJoke();
                // MainActivity is told of each next tap in a real category, but not in favorites.
                if (!"favorite".equals(mCategoryId)) {
                    ((MainActivity) getActivity()).next();
                }
                break;
        }
    }
}
