/*
 * Keeps a focus state in field l and reacts to it when M, c0 or l() run. M and c0 either call the
 * focus owner's l(true) or, through d0, hand ancestor nodes to the owner's g. Y and d0 walk up the
 * tree the same way: they go along each node chain through H(), then on to the parent layout node
 * through h0(), and they stop at the first node with the Z_2.a(1024) bit.
 */
package androidx.compose.ui.focus

import j0.E_2
import j0.Q_2
import j0.Z_2
import j0.b0_2
import j0.c0_2

class FocusTargetModifierNode : Q.h_2.c_2(), b0_2, i0.i_2 {

    /**
     * Starts Inactive. Only e0 writes it, and a0 and b0 read it.
     */
    private var l: T.n_2 = T.n_2.Inactive

    override fun M() {
        // Active or Captured calls focusOwner.l(true). ActiveParent runs d0 and then resets to
        // Inactive. Inactive only runs d0.
        when (a0()) {
            T.n_2.Active, T.n_2.Captured -> j0.i_2.i(this).focusOwner.l(true)
            T.n_2.ActiveParent -> {
                d0()
                l = T.n_2.Inactive
            }
            T.n_2.Inactive -> d0()
            else -> {}
        }
    }

    /** Walks up the ancestors and collects their properties until the next focus target. */
    fun Y(): g_2 {
        val properties = h_2()
        // A layout node whose aggregate B() has neither bit set is skipped without visiting its
        // nodes.
        val mask = Z_2.a(2048) or Z_2.a(1024)
        // Throws IllegalStateException when h().J() is false, before any walking.
        check(h().J())
        var node: Q.h_2.c_2? = h().H()
        var layoutNode: E_2? = j0.i_2.h(this)
        while (layoutNode != null) {
            if ((layoutNode.e0().l().B() and mask) != 0) {
                while (node != null) {
                    if ((node.F() and mask) != 0) {
                        // Stop at the next focus target.
                        if ((Z_2.a(1024) and node.F()) != 0) {
                            return properties
                        }
                        // Each matching node that is not a target must be a T.j_2, and it writes
                        // into the shared properties through m.
                        check(node is T.j_2)
                        node.m(properties)
                    }
                    node = node.H()
                }
            }
            layoutNode = layoutNode.h0()
            node = layoutNode?.e0()?.o()
        }
        // Reached when the walk runs past the root without meeting another target.
        return properties
    }

    /**
     * Reads the local h0.d_2.a() through e and casts it, so the result may be null.
     */
    fun Z(): h0.c_2? = e(h0.d_2.a()) as h0.c_2?

    fun a0(): T.m_2 = l

    override fun b(): i0.g_2 = i0.h_2.b(this)

    fun b0(): T.n_2 = l

    fun c0() {
        when (a0()) {
            T.n_2.Active, T.n_2.Captured -> {
                // Read just below, so the block must run before c0_2.a returns or the read throws.
                lateinit var focusProperties: g_2
                c0_2.a(this) {
                    focusProperties = Y()
                }
                // The owner is called only when h() of the collected properties is false.
                if (!focusProperties.h()) {
                    j0.i_2.i(this).focusOwner.l(true)
                }
            }
            T.n_2.ActiveParent -> {}
            else -> T.n_2.Active
        }
    }

    /** Schedules invalidation of the matching ancestor nodes up to the next focus target. */
    fun d0() {
        val mask = Z_2.a(4096) or Z_2.a(1024)
        check(h().J())
        var node: Q.h_2.c_2? = h().H()
        var layoutNode: E_2? = j0.i_2.h(this)
        while (layoutNode != null) {
            if ((layoutNode.e0().l().B() and mask) != 0) {
                while (node != null) {
                    // This test runs before the mask test, so a target ends the walk even without
                    // the 4096 bit.
                    if ((Z_2.a(1024) and node.F()) != 0) return
                    if ((node.F() and mask) != 0 && (Z_2.a(1024) and node.F()) == 0) {
                        check(node is T.b_2)
                        // Each matching node is handed to the owner's g. None of them are changed
                        // here.
                        j0.i_2.i(this).focusOwner.g(node)
                    }
                    node = node.H()
                }
            }
            layoutNode = layoutNode.h0()
            node = layoutNode?.e0()?.o()
        }
    }

    override fun <T> e(local: i0.c_2<T>): T = i0.h_2.a(this, local)

    fun e0(l: T.n_2) {
        this.l = l
    }

    override fun l() {
        val previousState = a0()
        c0()
        // T.c_2.b runs only on a change; for example, Active staying Active skips it.
        if (previousState != a0()) {
            T.c_2.b(this)
        }
    }

    /**
     * a() builds a fresh node and c returns the given node unchanged. hashCode is constant and
     * equality is by identity.
     */
    object FocusTargetModifierElement : Q_2<FocusTargetModifierNode>() {
        override fun a(): FocusTargetModifierNode {
            return FocusTargetModifierNode()
        }

        override fun c(node: FocusTargetModifierNode): FocusTargetModifierNode = node

        override fun hashCode(): Int = 1739042953

        override fun equals(other: Any?): Boolean = other === this
    }
}
