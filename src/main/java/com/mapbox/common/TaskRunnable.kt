/*
 * A Runnable that holds a delegate, a request id and a result, and on run() casts the two objects
 * to the types that id expects and performs the matching action. Ids 0 to 23 each pick a fixed
 * pairing, such as calling a static helper, delivering a supplier's value to a sink or applying a
 * player state update. Any other id, negative ones included, is handled as delivery of a
 * PendingMessage.
 */
package com.mapbox.common

import playback.PlaybackUpdate

import com.mapbox.common.GetLifecycleStateCallback as Callback

import android.app.job.JobParameters
import android.content.Context

import androidx.work.impl.workers.ConstraintTrackingWorker

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.firebase.perf.metrics.AppStartTrace
import com.mapbox.bindgen.Expected
import com.mapbox.common.battery.AndroidBatteryMonitor
import com.mapbox.common.movement.AndroidMovementMonitor
import com.mapbox.maps.mapbox_maps.LoggingController
import com.mapbox.maps.renderer.MapboxRenderThread
import com.mapbox.maps.renderer.RenderEvent
import com.mapbox.maps.renderer.RendererError
import com.mapbox.maps.renderer.RendererSetupErrorListener
import com.mapbox.maps.renderer.egl.EGLCore

import supply.ResultSupplier

import bluetooth.classic.Reader
import bluetooth.classic.BluetoothClassicPlugin

import starter.WorkStarter

import futures.CancelledState
import futures.SettableResult

import pending.PendingResult

import outcome.RetryResult

import app.events.EventDispatcher

import tracking.StateTracker

import results.ResultSink

import queue.TaskQueue

import java.io.InputStream
import java.util.LinkedList

import session.AncFlowSession

import org.apache.commons.io.input.ReadAheadInputStream
import org.apache.commons.io.input.ReadAheadInputStreamLambda
import org.apache.tika.parser.external.ExternalParser
import org.apache.tika.pipes.async.AsyncProcessor
import org.apache.tika.pipes.pipesiterator.TotalCounter

import perfmetrics.MetricBuilder
import perfmetrics.MetricRecord
import perfmetrics.ProcessState

import dispatch.CallHandler
import dispatch.PendingCall

import batch.BatchHolder

import v0.a_2 as Assertions
import util.IntSource

import sinks.IntSink

import player.CombinedTimeline
import player.InternalPlayer
import player.PendingMessage
import player.PlayerCore
import player.PlayerException

class TaskRunnable(
    val delegate: Any?,
    val requestId: Int,
    val result: Any?
) : Runnable {

    /**
     * A delegate or result whose type does not match the id fails with ClassCastException at its
     * cast.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (requestId) {
            0 -> LifecycleMonitorAndroid.b(delegate as Map.Entry<*, *>, result as LifecycleState)
            1 -> LifecycleUtils.c(delegate as Callback, result as LifecycleState)
            2 -> AndroidBatteryMonitor.a(delegate as BatteryMonitorObserver, result as Expected<*, *>)
            3 -> AndroidMovementMonitor.a(delegate as MovementModeObserver, result as MovementInfo)
            4 -> LoggingController.a(delegate as LoggingLevel, result as String)
            5 -> MapboxRenderThread.e(delegate as MapboxRenderThread, result as RenderEvent)
            6 -> EGLCore.a(delegate as HashSet<*>, result as RendererError)
            7 -> EGLCore.b(delegate as LinkedList<*>, result as RendererSetupErrorListener)
            8 -> (delegate as JobInfoSchedulerService).jobFinished(result as JobParameters, false)
            9 -> {
                result as StateTracker
                (delegate as List<EventDispatcher>).forEach { it.dispatch(result.state) }
            }
            10 -> {
                result as ResultSink
                delegate as ResultSupplier
                // An Exception from either get() or onResult() is routed to onError; Errors and
                // other non-Exception throwables still propagate out of run().
                try {
                    result.onResult(delegate.get())
                } catch (e: Exception) {
                    result.onError(e)
                }
            }
            11 -> {
                (result as Reader).address.let { address ->
                    BluetoothClassicPlugin.unlinkDevice(delegate as BluetoothClassicPlugin, address, null)
                }
            }
            12 -> {
                result as Runnable
                val queue = delegate as TaskQueue
                // scheduleNext runs in finally, so the queue keeps advancing even when the task
                // throws; the task's exception still propagates afterwards.
                try {
                    result.run()
                } finally {
                    queue.scheduleNext()
                }
            }
            13 -> {
                val p = delegate as WorkStarter
                val k = result as SettableResult
                // A cancelled source future cancels the target with true instead of starting work;
                // otherwise the target is bound to whatever startWork returns.
                if (p.future.state is CancelledState) {
                    k.cancel(true)
                } else {
                    k.setSource(p.worker.startWork())
                }
            }
            14 -> {
                result as Context?
                delegate as AncFlowSession
                // Preferences are opened only once: an existing value is kept, and a null Context
                // leaves the field unset. Mode 0 is Context.MODE_PRIVATE.
                if (delegate.sharedPreferences == null) {
                    result?.let {
                        delegate.sharedPreferences = it.getSharedPreferences("FirebasePerfSharedPrefs", 0)
                    }
                }
            }
            15 -> {
                result as PendingResult
                delegate as ConstraintTrackingWorker
                // Holding delegate.f's monitor keeps the read of g and the write to h from
                // interleaving with other blocks synchronized on the same object; when g is true a
                // RetryResult is stored instead of the pending result.
                synchronized(delegate.f) {
                    if (delegate.g) {
                        delegate.h.set(RetryResult())
                    } else {
                        delegate.h.setSource(result)
                    }
                }
            }
            16 -> {
                delegate as AppStartTrace
                val metric = (result as MetricBuilder).buildMetric() as MetricRecord
                delegate.b.c(metric, ProcessState.FOREGROUND_BACKGROUND)
            }
            17 -> ReadAheadInputStreamLambda.a(delegate as ReadAheadInputStream, result as ByteArray)
            18 -> ExternalParser.b(delegate as Process, result as InputStream)
            19 -> AsyncProcessor.a(delegate as AsyncProcessor, result as TotalCounter)
            20 -> {
                delegate as CallHandler
                result as PendingCall
                delegate.handle(result.first, result.second)
            }
            21 -> (delegate as BatchHolder).consumer.accept(result as ArrayList<*>)
            22 -> {
                val count = (delegate as IntSource).value()
                (result as IntSink).accept(count)
            }
            23 -> {
                result as PlaybackUpdate
                delegate as PlayerCore
                // Acknowledgements are subtracted first, so only the update that brings the count
                // to zero takes effect: with 3 pending, an update carrying 2 leaves 1 and changes
                // nothing, and the next one carrying 1 applies its state.
                delegate.pendingAcks -= result.acks
                val pending = delegate.pendingAcks
                var hasSeek = false
                var seekPos = -9223372036854775807L
                // The discontinuity is recorded even while acks are outstanding, so a flag set by
                // an earlier update survives until the update that finally applies state.
                if (result.hasDiscontinuity) {
                    delegate.pendingDiscontinuityReason = result.discontinuityReason
                    delegate.pendingDiscontinuity = true
                }
                // Applies the new state only once every pending operation has been acknowledged.
                if (pending == 0) {
                    val timeline = result.info.timeline
                    // Only a change from a non-empty timeline to an empty one discards the masking
                    // index and position; other transitions keep them.
                    if (!delegate.playerState.timeline.isEmpty() && timeline.isEmpty()) {
                        delegate.maskingIndex = -1
                        delegate.maskingPosition = 0L
                    }
                    if (!timeline.isEmpty()) {
                        val periods = (timeline as CombinedTimeline).parts
                        // The combined timeline must have exactly one part per source holder,
                        // because parts are assigned to holders by matching index.
                        Assertions.checkState(periods.size == delegate.sourceHolders.size)
                        for (i in periods.indices) {
                            delegate.sourceHolders[i].timeline = periods[i]
                        }
                    }
                    if (delegate.pendingDiscontinuity) {
                        val boundary = result.info
                        // A seek is reported when the period key or the requested position differs
                        // from the current player state; otherwise seekPos keeps its initial
                        // value.
                        hasSeek = boundary.periodKey != delegate.playerState.periodKey ||
                            boundary.requestedPosition != delegate.playerState.position
                        if (hasSeek) {
                            // With an empty timeline, or a key whose skipsPeriodOffset is true,
                            // the requested position is used as is; otherwise getPeriod fills
                            // delegate.period and its offset is added, so a request of 5000 in a
                            // period with offset 2000 gives 7000.
                            seekPos = if (timeline.isEmpty() || boundary.periodKey.skipsPeriodOffset()) {
                                result.info.requestedPosition
                            } else {
                                val periodKey = result.info.periodKey
                                val period = delegate.period
                                timeline.getPeriod(periodKey.uid, period)
                                result.info.requestedPosition + period.offset
                            }
                        }
                    }
                    // The flag is cleared before updateState, while the recorded reason is left in
                    // place and passed along.
                    delegate.pendingDiscontinuity = false
                    delegate.updateState(result.info, 1, hasSeek, delegate.pendingDiscontinuityReason, seekPos, -1, false)
                }
            }
            else -> {
                val message = result as PendingMessage
                delegate as InternalPlayer
                try {
                    // A cancelled message returns without being handled and without markProcessed
                    // being called.
                    if (message.isCanceled()) return
                    try {
                        message.target.handle(message.type, message.payload)
                    } finally {
                        // markProcessed runs in finally, so the message is marked even when handle
                        // throws, before any PlayerException reaches the catch below.
                        message.markProcessed(true)
                    }
                } catch (k: PlayerException) {
                    // A PlayerException is passed to logError and then rethrown wrapped in a
                    // RuntimeException, so it still ends the run.
                    Assertions.logError("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", k)
                    throw RuntimeException(k)
                }
            }
        }
    }
}
