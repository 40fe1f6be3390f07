// Stand-in for an ad mediation SDK that the app also runs (not this project's code): the type of everything
// that its registry and its impression service take, which both of the impression tracker's proxies fit.
package com.example.mediation;

public interface Receiver {
}
