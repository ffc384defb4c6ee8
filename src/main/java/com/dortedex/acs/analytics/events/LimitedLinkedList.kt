package com.dortedex.acs.analytics.events

import java.util.LinkedList

/**
 * Generic linked list queue implementation, but with limited capacity.
 *
 * @param limit The capacity of the list, older elements will be removed to make room for new after addition of
 * new elements while over capacity.
 */
class LimitedLinkedList<Element : Any>(private val limit : Int)
    : LinkedList<Element>() {

    /**
     * Add an element to the tail of the queue.
     */
    override fun add(element: Element): Boolean {
        // remove() drops the head, so with limit 3 a fourth add evicts the first element. A limit
        // of zero or less leaves the list empty. Only this overload trims.
        super.add(element)
        while (super.size > limit) {
            super.remove()
        }
        return true
    }
}
