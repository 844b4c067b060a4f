package com.zallerix.server.schema

import com.zallerix.server.boot.ServerExceptionInternal
import com.zallerix.share.schema.{Experiment, State}
import com.zallerix.share.schema.Experiment.Experience
import com.zallerix.share.schema.impl.StateImpl

import scala.jdk.CollectionConverters.*

object StateVariantResolution {

  /**
   * Are the given experience coordinates resolvable?
   * The function considers only non-control experiences, as control does not participate in variant resolution.
   * The idea is that the participating experiences, the function is validating the vector for, do not conflict with each other.
   * This mean that for all the states on which the vector is defined, the instrumented, in their corresponding dimensions, variants
   * defined on these states do not conflict with the vector.
   *
   * @param coordinates A possibly empty experience vector. The vector gets validated for resolvability for every state on which
   *                    it's defined (conversely - ignored for every state on which it's not defined).
   * @return `true` if the vector is resolvable.
   *         `false` if it's not resolvable
   */
  def isResolvable(coordinates: Set[Experience]): Boolean = {
    // States, on which the vector is defined.
    val relevantStates = {
      // Iterating a Set yields a Set, so a state reached through several experiences appears only
      // once. An empty or all-control vector gives no states.
      for {
        experience <- coordinates if !experience.isControl // Discard controls
        onState <- experience.getExperiment.getOnStates.asScala if experience.isDefinedOn(onState.getState)
      } yield onState.getState
    }

    // With no relevant states, forall returns true, so an empty vector is resolvable.
    relevantStates.map { state =>
      // Only experiences whose experiment instruments this state take part. Others defined on the
      // state are dropped from its vector.
      val instrumentedVector = coordinates.filter { e =>
        !e.isControl &&
          state.isInstrumentedBy(e.getExperiment) &&
          e.isDefinedOn(state)
      }
      // A null resolution means the vector conflicts on this state. The cast fails for any State
      // that is not a StateImpl.
      state.asInstanceOf[StateImpl].resolveFor(instrumentedVector.asJava) != null
    }
    .forall(_ == true)
  }

  /**
   * For all the states, on which the input test is defined, is the input test targetable?
   * @param experiment Tested for "targetability" by the input vector
   * @param state on which the experiment is defined.
   * @param alreadyTargetedExperiences vector Tested for "targetability" by the input test
   * @return `true` if the vector is resolvable.
   */
  def isTargetable(experiment: Experiment, state: State, alreadyTargetedExperiences: Set[Experience]): Boolean = {
    // Input vector must be resolvable to begin with.
    if (!isResolvable(alreadyTargetedExperiences))
      throw new ServerExceptionInternal(s"Input vector [${alreadyTargetedExperiences.mkString(",")}] is already unresolvable")
    // The input experiment should not be in the input experience vector
    alreadyTargetedExperiences.foreach { experience =>
      // The comparison is by experiment, so any experience of the same experiment counts as
      // already targeted.
      if (experiment == experience.getExperiment) {
        throw new ServerExceptionInternal(s"Input test [${experiment}] is already targeted")
      }
    }

    // Find a variant of the test, defined on the state: The variant must be non-control to be added to the input vector.
    experiment.getExperiences.asScala
      .exists(e => !e.isControl && e.isDefinedOn(state) && isResolvable(alreadyTargetedExperiences + e))
  }
}
