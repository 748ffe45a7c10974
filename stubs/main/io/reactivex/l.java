// Stand-in for RxJava 2's Observable under the short name the app's files call (io.reactivex.l):
// a(ObservableOnSubscribe) is create, a(Function) flatMap and a(Consumer) subscribe; each hands on
// to the real io.reactivex.Observable.
package io.reactivex;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

@SuppressWarnings({"rawtypes", "unchecked"})
public class l {

	final Observable observable;

	l(Observable observable) {
		this.observable = observable;
	}

	public static l a(ObservableOnSubscribe source) {
		return new l(Observable.create(source));
	}

	public l a(final Function mapper) {
		return new l(observable.flatMap(new Function<Object, ObservableSource>() {
			@Override
			public ObservableSource apply(Object value) throws Exception {
				return ((l) mapper.apply(value)).observable;
			}
		}));
	}

	public Disposable a(Consumer onNext) {
		return observable.subscribe(onNext);
	}
}
