/*
 * Shows the decoder list and mirrors the view model's loading state. The view model is created
 * lazily in the activity's ViewModelProviders store. Between onStart and onStop the fragment
 * subscribes to two streams. One carries PlayoutDecoderState values that show or hide a progress
 * dialog; the other carries decoder lists, which go into the adapter. Row taps come back through
 * clickListener, which turns a position into a model and asks the view model to play or stop it.
 * View lookups go through a per-view cache that onDestroyView empties.
 */
package nl.valraro.wmtlive.ui.decoders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.rxkotlin.DisposableKt;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;
import kotlin.reflect.KProperty;

import java.util.HashMap;
import java.util.List;

import nl.valraro.wmtlive.R;
import nl.valraro.wmtlive.di.component.AppComponent;
import nl.valraro.wmtlive.di.component.AppComponentHolder;
import nl.valraro.wmtlive.ui.ProgressDialogFragment;

public final class PlayoutDecoderFragment extends Fragment {

  static final KProperty[] delegatedProperties = {Reflection.property1(new PropertyReference1Impl(
      Reflection.getOrCreateKotlinClass(PlayoutDecoderFragment.class), "viewModel",
      "getViewModel()Lnl/valraro/wmtlive/ui/decoders/PlayoutDecoderViewModel;"))};

  /**
   * Wraps ViewModelInitializer, whose invoke runs on the first getViewModel call and not at
   * construction, since requireActivity throws before the fragment is attached.
   */
  private final Lazy viewModelLazy;

  public PlayoutDecoderFragment() {
      // The component is read at once here, so the holder must already contain it when this
      // fragment is constructed.
      AppComponent appComponent = AppComponentHolder.INSTANCE.getAppComponent();
      viewModelLazy = LazyKt.lazy(new ViewModelInitializer<PlayoutDecoderViewModel>(this, appComponent));
  }

  final class ViewModelInitializer<T extends ViewModel> extends Lambda implements Function0 {
    private final Fragment fragment;
    private final Object appComponent;

    public ViewModelInitializer(Fragment fragment, Object appComponent) {
        super(0);
        this.fragment = fragment;
        this.appComponent = appComponent;
    }

    public final T createViewModel() {
        FragmentActivity requireActivity = fragment.requireActivity();
        // Scoping to the activity gives every fragment of that activity, including a recreated
        // one, the same PlayoutDecoderViewModel. The factory runs only when the store has none
        // yet, and it returns the decoder component cast to the requested type.
        return (T) ViewModelProviders.of(requireActivity, new ViewModelProvider.Factory() {
            @Override public <T extends ViewModel> T create(Class<T> modelClass) {
                Intrinsics.checkParameterIsNotNull(modelClass, "modelClass");
                return (T)((AppComponent)appComponent).getDecoderComponent();
            }
        }).get(PlayoutDecoderViewModel.class);
    }

      @Override
      public Object invoke() {
          return createViewModel();
      }
  }

  private final PlayoutDecoderViewModel getViewModel() {
      KProperty property = delegatedProperties[0];
    return (PlayoutDecoderViewModel) viewModelLazy.getValue();
  }

  private final CompositeDisposable disposables = new CompositeDisposable();

  /**
   * Positions index adapter.getDecoders(), the list last passed to setDecoders, so a tap resolves
   * to the model shown in that row at that moment.
   */
  private final PlayoutDecoderAdapter.OnDecoderClickListener clickListener =
      new PlayoutDecoderAdapter.OnDecoderClickListener() {
        @Override public void onItemClick(int position) {
          // A tap on the row itself only shows a toast.
          Toast.makeText(getContext(), "onClicked - Not Implemented", Toast.LENGTH_SHORT).show();
        }

        @Override public void onPlayClick(int position) {
          getViewModel().playDecoder(adapter.getDecoders().get(position));
        }

        @Override public void onStopClick(int position) {
          getViewModel().stopDecoder(adapter.getDecoders().get(position));
        }
      };

  /**
   * Created once per fragment instance and kept across view recreation, so onViewCreated can
   * attach it again with its last list.
   */
  private final PlayoutDecoderAdapter adapter = new PlayoutDecoderAdapter(clickListener);

  @Override public void onStart() {
    super.onStart();
    // Wraps onStateChange as a one-argument function. getOwner, getName and getSignature only
    // describe that target for Kotlin reflection.
    final class StateChangeReference extends FunctionReference implements Function1 {
      StateChangeReference(PlayoutDecoderFragment fragment) {
        super(1, fragment);
      }

      @Override public Object invoke(Object state) {
        invoke((PlayoutDecoderState) state);
        return Unit.INSTANCE;
      }

      public final void invoke(PlayoutDecoderState state) {
        Intrinsics.checkParameterIsNotNull(state, "state");
        ((PlayoutDecoderFragment) receiver).onStateChange(state);
      }

      @Override public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(PlayoutDecoderFragment.class);
      }

      @Override public final String getName() {
        return "onStateChange";
      }

      @Override public final String getSignature() {
        return "onStateChange(Lnl/valraro/wmtlive/ui/decoders/PlayoutDecoderState;)V";
      }
    }
    // addTo registers the subscription in disposables. Each onStart makes new subscriptions, so
    // without the clear in onStop they would pile up and deliver each update more than once.
    DisposableKt.addTo(getViewModel().observeState(new StateChangeReference(this)), disposables);
    final class DecoderListReference extends FunctionReference implements Function1 {
      DecoderListReference(PlayoutDecoderFragment fragment) {
        super(1, fragment);
      }

      @Override public Object invoke(Object decoders) {
        invoke((List) decoders);
        return Unit.INSTANCE;
      }

      public final void invoke(List<PlayoutDecoderModel> decoders) {
        Intrinsics.checkParameterIsNotNull(decoders, "decoders");
        ((PlayoutDecoderFragment) receiver).onDisplayPlayoutDecoderList(decoders);
      }

      @Override public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(PlayoutDecoderFragment.class);
      }

      @Override public final String getName() {
        return "onDisplayPlayoutDecoderList";
      }

      @Override public final String getSignature() {
        return "onDisplayPlayoutDecoderList(Ljava/util/List;)V";
      }
    }
    // The same pattern for the decoder list stream, routed into onDisplayPlayoutDecoderList.
    DisposableKt.addTo(getViewModel().observeDecoders(new DecoderListReference(this)), disposables);
  }

  @Override public void onStop() {
    // clear disposes both subscriptions but leaves the container usable, unlike dispose, so the
    // next onStart can add new ones.
    disposables.clear();
    super.onStop();
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    Intrinsics.checkParameterIsNotNull(view, "view");
    super.onViewCreated(view, savedInstanceState);
    // The lookup goes through the view cache; the null check throws if the inflated layout has no
    // decoders_recycle_view.
    RecyclerView decoders_recycle_view = (RecyclerView) findCachedView(R.id.decoders_recycle_view);
    Intrinsics.checkExpressionValueIsNotNull(decoders_recycle_view, "decoders_recycle_view");
    decoders_recycle_view.setLayoutManager(new LinearLayoutManager(requireContext()));
    RecyclerView decoders_recycle_view2 = (RecyclerView) findCachedView(R.id.decoders_recycle_view);
    Intrinsics.checkExpressionValueIsNotNull(decoders_recycle_view2, "decoders_recycle_view");
    decoders_recycle_view2.setAdapter(adapter);
  }

    /**
     * Created on the first Loading state and reused afterwards; hideProgress removes the shown
     * dialog from the manager but leaves this reference set.
     */
    private ProgressDialogFragment progressDialog;

  private void showProgress() {
      if (progressDialog == null) {
          progressDialog = ProgressDialogFragment.Companion.newInstance("Loading");
          ProgressDialogFragment dialog = progressDialog;
          if (dialog != null) {
              dialog.setTargetFragment(this, 22);
          }
      }

      // The tag check keeps a second dialog from appearing while one is shown. showNow commits at
      // once, so a Loading that arrives right after already finds the tag.
      FragmentManager fragmentManager = getFragmentManager();
      Fragment shownDialog;
      if (fragmentManager != null) {
          shownDialog = fragmentManager.findFragmentByTag("ProgressDialogFragment.DIALOG_DISPLAYED");
      } else {
          shownDialog = null;
      }

      if (shownDialog == null) {
          ProgressDialogFragment dialog = progressDialog;
          if (dialog != null) {
              FragmentActivity activity = this.requireActivity();
              Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
              dialog.showNow(activity.getSupportFragmentManager(), "ProgressDialogFragment.DIALOG_DISPLAYED");
          }
      }
  }

  /**
   * Finds the dialog by tag rather than through progressDialog, so it removes whatever dialog
   * holds that tag. With no fragment manager or no tagged dialog it does nothing.
   */
  private void hideProgress() {
      FragmentManager fragmentManager = this.getFragmentManager();
      Fragment shownDialog = null;
      FragmentTransaction transaction = null;
      if (fragmentManager != null) {
          transaction = fragmentManager.beginTransaction();
      }

      FragmentManager tagFragmentManager = getFragmentManager();
      if (tagFragmentManager != null) {
          shownDialog = tagFragmentManager.findFragmentByTag("ProgressDialogFragment.DIALOG_DISPLAYED");
      }

      if (shownDialog != null) {
          if (transaction != null) {
              transaction.remove(shownDialog);
          }

          if (transaction != null) {
              transaction.commit();
          }
      }
  }

  /**
   * Hands the list over unchanged; the adapter then redraws every row.
   */
  private void onDisplayPlayoutDecoderList(List<PlayoutDecoderModel> playoutDecoderModels) {
      Intrinsics.checkParameterIsNotNull(playoutDecoderModels, "decoders");
      adapter.setDecoders(playoutDecoderModels);
  }

  private void onStateChange(PlayoutDecoderState playoutState) {
    Intrinsics.checkParameterIsNotNull(playoutState, "playoutState");
    // Loading shows the dialog, Ready hides it, and Error hides it and shows a toast. Any other
    // PlayoutDecoderState subclass throws NoWhenBranchMatchedException.
    if (playoutState instanceof PlayoutDecoderState.Loading) {
      showProgress();
    } else if (playoutState instanceof PlayoutDecoderState.Ready) {
      hideProgress();
    } else if (playoutState instanceof PlayoutDecoderState.Error) {
      hideProgress();
        Toast.makeText(requireContext(), "Error: something went wrong", Toast.LENGTH_SHORT).show();
    } else {
      throw new NoWhenBranchMatchedException();
    }
  }

  public static final Companion Companion = new Companion(null);

  public static final class Companion {

    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    public final PlayoutDecoderFragment newInstance() {
      return new PlayoutDecoderFragment();
    }
  }

  private HashMap viewCache;

  /**
   * Caches each found view by id and returns null, caching nothing, while the fragment has no
   * view. A null from findViewById is stored, but it reads back as a miss, so the next call
   * searches again.
   */
  public View findCachedView(int viewId) {
    if (viewCache == null) {
      viewCache = new HashMap<>();
    }
    View viewById = (View) viewCache.get(viewId);
    if (viewById == null) {
      View view = getView();
      if (view == null) {
        return null;
      }
      viewById = view.findViewById(viewId);
      viewCache.put(viewId, viewById);
    }
    return viewById;
  }

  /**
   * onDestroyView calls this so views from a destroyed hierarchy are not returned after the view
   * is recreated.
   */
  public void clearViewCache() {
    if (viewCache != null) viewCache.clear();
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Intrinsics.checkParameterIsNotNull(inflater, "inflater");
    return inflater.inflate(R.layout.fragment_playout_decoders, container, false);
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    clearViewCache();
  }
}
