package net.telvito.binding;

/**
 * A binder that hands its work on to another binder.
 */
public interface BinderFilter<N> extends Binder<N> {

	Binder<N> getDelegate();
}
