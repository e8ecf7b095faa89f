package com.pelmevia

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.random.Random

class GameActivity : AppCompatActivity() {
    private lateinit var girlImageView: ImageView
    private lateinit var fruitImageView: ImageView
    private lateinit var fruitImageView2: ImageView
    private lateinit var gameLayout: RelativeLayout
    private var gameTimer: CountDownTimer? = null
    private var timeLeft = 120000L
    val handler = Handler()
    var screenWidth: Int = 0
    var screenHeight: Int = 0
    var fruitActive: Boolean = true
    private var isMovingRight = false
    private var isMovingLeft = false
    var fruit2Active: Boolean = true
    lateinit var fragmentContainer: FrameLayout

    private val fruits = listOf(
        R.drawable.iwagjlge,
        R.drawable.bjgwke,
        R.drawable.kgngeng,
        R.drawable.kgnakge,
        R.drawable.jgweakgwea
    )

    override fun onStop() {
        gameTimer!!.cancel()
        // Clearing both flags ends the collision loops started by dropFruit and dropFruit2.
        fruitActive = false
        fruit2Active = false
        super.onStop()
    }

    override fun onRestart() {
        super.onRestart()
        // onStop cancelled the timer, so a game that is not over goes on with the time that was left.
        if (timeLeft > 0) startGame()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_main)

        readScreenSize()

        // Ініціалізація елементів
        girlImageView = findViewById(R.id.girlImageView)
        gameLayout = findViewById(R.id.jnkwge)
        fruitImageView = findViewById(R.id.fruitImageView)
        fruitImageView2 = findViewById(R.id.fruitImageView2)
        fragmentContainer = findViewById(R.id.fragmentContainer)
        // score lives in the companion object and outlives this activity, so it is reset here for
        // each new game.
        score = 0

        startGame()

        // Обробка дотиків для переміщення дівчинки
        gameLayout.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // A tap left of the girl's horizontal centre moves her left, and one right of
                    // it moves her right. A tap exactly on the centre does nothing. Holding a
                    // finger down does not repeat the move, because moveGirl runs only on
                    // ACTION_DOWN.
                    if (event.x < girlImageView.x + girlImageView.width / 2) {
                        isMovingLeft = true
                        isMovingRight = false
                        moveGirl()
                    } else if (event.x > girlImageView.x + girlImageView.width / 2) {
                        isMovingRight = true
                        isMovingLeft = false
                        moveGirl()
                    }
                }
                MotionEvent.ACTION_UP -> {
                    isMovingLeft = false
                    isMovingRight = false
                }
            }
            true
        }
    }

    private fun moveGirl() {
        if (isMovingRight) {
            // translationX is an offset from the layout position, so taps add up, e.g. three right
            // taps give +240 px.
            girlImageView.translationX = girlImageView.translationX + 80f
        } else if (isMovingLeft) {
            girlImageView.translationX = girlImageView.translationX - 80f
        }
    }

    private fun startGame() {
        var needFruit1 = true

        // This ticks every 1500 ms for 120000 ms of play, up to 80 ticks. Drops alternate between the two
        // views, so each view starts a fall every 3000 ms, the same as its fall duration.
        gameTimer = object : CountDownTimer(timeLeft, 1500) { // 2 хвилини гри
            override fun onTick(millisUntilFinished: Long) {
                timeLeft = millisUntilFinished
                if (needFruit1) {
                    // Each drop starts 350 ms after its tick.
                    handler.postDelayed({ dropFruit() }, 350)
                    needFruit1 = false
                } else {
                    handler.postDelayed({ dropFruit2() }, 350)
                    needFruit1 = true
                }

            }

            override fun onFinish() {
                // Закінчення гри
                timeLeft = 0
                fragmentContainer.visibility = View.VISIBLE
                showResultFragment()
            }
        }.start()
    }

    fun readScreenSize() {
        val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)

        // Отримуємо ширину та висоту
        screenWidth = displayMetrics.widthPixels
        screenHeight = displayMetrics.heightPixels
    }

    fun dropFruit2() {
        // The flag must be true before the loop below starts, or the loop exits at once.
        fruit2Active = true
        val fruitIndex = Random.nextInt(fruits.size) // Обираємо випадковий фрукт

        // Генеруємо випадкове розташування фрукта
        val randomX = Random.nextInt(0, screenWidth - fruitImageView2.width)

        // Встановлюємо розташування фрукта
        fruitImageView2.setImageResource(fruits[fruitIndex])  // Встановлюємо фрукт в ImageView
        // randomX lies in 0 until screenWidth - width, which keeps the whole fruit on screen. For
        // example, a 1080 px screen and a 150 px fruit give 0..929. nextInt throws if the view is
        // not narrower than the screen.
        fruitImageView2.x = randomX.toFloat()  // Встановлюємо X
        // The fall ends at translationY = screenHeight - 100, e.g. 1820 for a 1920 px screen.
        fruitImageView2.y = 0f  // Починаємо з Y = 0 (зверху)
        fruitImageView2.visibility = View.VISIBLE  // Показуємо фрукт

        // Анімація руху фрукта вниз
        fruitImageView2.animate()
            .translationY(screenHeight.toFloat() - 100f)  // Кидаємо фрукт вниз
            .setDuration(3000)  // Час падіння (3 секунди)
            .withEndAction {
                // Clearing the flag when the fall ends stops the collision loop.
                fruit2Active = false
            }

        // Перевірка на зіткнення кожного кадру під час гри
        CoroutineScope(Dispatchers.Main).launch {
            // The loop keeps checking until the fall ends or a catch hides the fruit.
            while (fruit2Active) {
                if (fruitImageView2.visibility == View.VISIBLE) {
                    checkCollision(fruitImageView2)
                } else {
                    fruit2Active = false
                }
                delay(16)
            }
        }
    }

    fun dropFruit() {
        fruitActive = true
        val fruitIndex = Random.nextInt(fruits.size) // Обираємо випадковий фрукт

        // Генеруємо випадкове розташування фрукта
        val randomX = Random.nextInt(0, screenWidth - fruitImageView.width)

        // Встановлюємо розташування фрукта
        fruitImageView.setImageResource(fruits[fruitIndex])  // Встановлюємо фрукт в ImageView
        fruitImageView.x = randomX.toFloat()  // Встановлюємо X
        fruitImageView.y = 0f  // Починаємо з Y = 0 (зверху)
        fruitImageView.visibility = View.VISIBLE  // Показуємо фрукт

        // Анімація руху фрукта вниз
        fruitImageView.animate()
            .translationY(screenHeight.toFloat() - 100f)  // Кидаємо фрукт вниз
            .setDuration(3000)  // Час падіння (3 секунди)
            .withEndAction {
                fruitActive = false
            }

        // Перевірка на зіткнення кожного кадру під час гри
        CoroutineScope(Dispatchers.Main).launch {
            while (fruitActive) {
                if (fruitImageView.visibility == View.VISIBLE) {
                    checkCollision(fruitImageView)
                } else {
                    fruitActive = false
                }
                delay(16)
            }
        }
    }


    private fun checkCollision(fruitView: ImageView) {
        val girlX = girlImageView.x
        val girlY = girlImageView.y
        val girlWidth = girlImageView.width
        val girlHeight = girlImageView.height

        val fruitX = fruitView.x
        val fruitY = fruitView.y
        val fruitWidth = fruitView.width
        val fruitHeight = fruitView.height

        // Перевірка на зіткнення
        if (isCollision(girlX, girlY, girlWidth, girlHeight, fruitX, fruitY, fruitWidth, fruitHeight)) {
            println("ok")
            // Hiding the fruit ends its loop on the next pass, so one fruit scores at most once.
            fruitView.visibility = View.INVISIBLE
            score += 1
        } else {
            println("no")
        }
    }

    // Показуємо фрагмент з результатами
    fun showResultFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        val resultFragment = ResultFragment()
        val bundle = Bundle()
        // ResultFragment receives the final score under the key "score".
        bundle.putInt("score", score)
        resultFragment.arguments = bundle
        transaction.replace(R.id.fragmentContainer, resultFragment)
        transaction.commit()
    }

    // Рахунок гри
    companion object {
        var score = 0
    }

    override fun onDestroy() {
        super.onDestroy()
        gameTimer?.cancel()
        // A null token removes every pending drop callback, so no drop runs after destroy.
        handler.removeCallbacksAndMessages(null)
    }

    fun isCollision(rect1X: Float, rect1Y: Float, rect1Width: Int, rect1Height: Int,
                    rect2X: Float, rect2Y: Float, rect2Width: Int, rect2Height: Int): Boolean {
        // The comparisons are strict, so boxes that only touch count as no collision. For example,
        // a girl at x 0 with width 100 and a fruit at x 100 do not collide.
        return rect1X < rect2X + rect2Width &&  // Ліва межа rect1 менша за праву межу rect2
                rect1X + rect1Width > rect2X &&  // Права межа rect1 більша за ліву межу rect2
                rect1Y < rect2Y + rect2Height && // Верхня межа rect1 менша за нижню межу rect2
                rect1Y + rect1Height > rect2Y     // Нижня межа rect1 більша за верхню межу rect2
    }

}
