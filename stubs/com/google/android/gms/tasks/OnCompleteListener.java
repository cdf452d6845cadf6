package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

/** Stand-in for Play services' completion listener of a Task. */
public interface OnCompleteListener<TResult> {
    void onComplete(@NonNull Task<TResult> task);
}
