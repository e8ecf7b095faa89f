/*
 * Shows the final score passed in the "score" argument and stores it as the best result when it
 * beats the stored one.
 */
package com.pelmevia

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment

class ResultFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_result, container, false)
        // requireArguments throws if the fragment was created without arguments, and getInt gives
        // 0 when the "score" key is missing.
        val score = requireArguments().getInt("score")
        view.findViewById<TextView>(R.id.scoreTextView).text = "Your result - $score"
        saveBestResult(score)
        return view
    }

    // MenuActivity's bestResult reads the best result from these preferences and key.
    private fun saveBestResult(score: Int) {
        val preferences = requireContext().getSharedPreferences("jgewnlkweg", Context.MODE_PRIVATE)
        // A missing stored value counts as 0, so a score of 0 is never written. With 7 stored, a
        // score of 3 leaves 7 and a score of 9 replaces it. apply writes in the background.
        if (score > preferences.getInt("genwk", 0)) {
            preferences.edit().putInt("genwk", score).apply()
        }
    }
}
