// Stand-in for androidx.lifecycle.ViewModel.
package androidx.lifecycle

/**
 * Unlike androidx's ViewModel, this stub has no onCleared() to override.
 */
abstract class ViewModel
